package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import app.util.NavigationHelper;
import app.util.PrefsStore;

/**
 * Handles a tap on the rate banner: hides the container, sets dontshowagain so nextPromoToShow
 * never returns the rate promo again, then opens the app's update URL.
 */
class RateOkListener implements View.OnClickListener {
    final FrameLayout layout;
    final Activity activity;

    RateOkListener(FrameLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        SharedPreferences prefs = activity.getSharedPreferences("dramalive3", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        // The update URL is read again at tap time; showBannerAd only offers this banner when that
        // URL was non-blank and contained play.google.com.
        NavigationHelper.openUrl(activity, PrefsStore.getSettings(activity).getAppVersionModel().getUpdateUrl());
    }
}
