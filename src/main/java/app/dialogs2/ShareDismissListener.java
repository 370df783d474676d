package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Handles the share banner's close control: hides the container and stores now as the last share
 * time, which delays the next share promo in nextPromoToShow by three days, the same as tapping
 * share.
 */
class ShareDismissListener implements View.OnClickListener {
    final FrameLayout layout;
    final Activity activity;

    ShareDismissListener(FrameLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        SharedPreferences prefs = activity.getSharedPreferences("KEY_SHARE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
        editor.apply();
    }
}
