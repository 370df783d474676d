// Stand-in for the Skeleton library (com.ethanhua.skeleton), not served: a loading placeholder over a list.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
