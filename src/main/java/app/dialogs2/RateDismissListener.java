package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Handles the rate banner's close control: hides the container and restarts the rate timer by
 * overwriting date_firstlaunch with now, so nextPromoToShow offers rating again two days later;
 * dontshowagain is left unchanged.
 */
class RateDismissListener implements View.OnClickListener {
    final FrameLayout layout;
    final Activity activity;

    RateDismissListener(FrameLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        SharedPreferences prefs = activity.getSharedPreferences("dramalive3", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        editor.apply();
    }
}
