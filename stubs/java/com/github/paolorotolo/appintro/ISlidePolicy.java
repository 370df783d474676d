/*
 * Stand-in for AppIntro's ISlidePolicy (the served AppIntro is built on the old support library):
 * a slide that may keep the user from paging on.
 */
package com.github.paolorotolo.appintro;

public interface ISlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
