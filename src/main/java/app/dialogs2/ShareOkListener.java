package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import app.util.AppHelper;

/**
 * Handles a tap on the share banner: starts sharing through AppHelper.shareApp, hides the
 * container, then stores now as the last share time so the share promo waits another three days.
 */
class ShareOkListener implements View.OnClickListener {
    final Activity activity;
    final FrameLayout layout;

    ShareOkListener(Activity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AppHelper.shareApp(activity, null);
        layout.setVisibility(View.GONE);
        SharedPreferences prefs = activity.getSharedPreferences("KEY_SHARE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
        editor.apply();
    }
}
