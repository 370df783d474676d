/*
 * Handles a tap on the message-of-day banner: opens the configured URL, hides the container and
 * marks that URL as seen in the same preferences file the dismiss listener writes.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import app.util.NavigationHelper;
import app.util.PrefsStore;

class MessageOfDayOkListener implements View.OnClickListener {
    final Activity activity;
    final FrameLayout layout;

    MessageOfDayOkListener(Activity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The URL is read from settings at tap time, not when the listener was built, so the
        // opened and the recorded URL both follow current settings.
        NavigationHelper.openUrl(activity, PrefsStore.getSettings(activity).getModModel().getModUrl());
        layout.setVisibility(View.GONE);
        SharedPreferences prefs2 = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", 0);
        SharedPreferences.Editor editor2 = prefs2.edit();
        editor2.putBoolean(PrefsStore.getSettings(activity).getModModel().getModUrl(), true);
        editor2.apply();
    }
}
