// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
