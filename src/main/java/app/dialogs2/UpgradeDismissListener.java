package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Handles the upgrade banner's close control: hides the container and stores now as the last
 * upgrade time, so nextPromoToShow offers the upgrade again only after one day, the same delay as
 * accepting it.
 */
class UpgradeDismissListener implements View.OnClickListener {
    final FrameLayout layout;
    final Activity activity;

    UpgradeDismissListener(FrameLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        SharedPreferences prefs = activity.getSharedPreferences("KEY_UPGRADE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
        editor.apply();
    }
}
