package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import app.purchase.ReportDialogs;

/**
 * Handles a tap on the upgrade banner: calls ReportDialogs.show with the activity and the
 * FragmentManager that showBannerAd passed in, hides the container, then stores now as the last
 * upgrade time.
 */
class UpgradeOkListener implements View.OnClickListener {
    final Activity activity;
    final FragmentManager manager;
    final FrameLayout layout;

    UpgradeOkListener(Activity activity, FragmentManager manager, FrameLayout layout) {
        this.activity = activity;
        this.manager = manager;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // This call runs before the hide and the timestamp write, so if it throws, the banner
        // stays visible and the upgrade stays due.
        ReportDialogs.show(activity, manager);
        layout.setVisibility(View.GONE);
        SharedPreferences prefs = activity.getSharedPreferences("KEY_UPGRADE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
        editor.apply();
    }
}
