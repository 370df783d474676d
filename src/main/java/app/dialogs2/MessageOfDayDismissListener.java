/*
 * Hides the promo banner container when its close control is tapped and records the current
 * message-of-day URL as seen, so nextPromoToShow stops offering that message.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import app.util.PrefsStore;

class MessageOfDayDismissListener implements View.OnClickListener {
    final FrameLayout layout;
    final Activity activity;

    MessageOfDayDismissListener(FrameLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        SharedPreferences prefs = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The URL itself is the preference key, so a different URL from settings has no entry and
        // is offered again.
        editor.putBoolean(PrefsStore.getSettings(activity).getModModel().getModUrl(), true);
        editor.apply();
    }
}
