package app.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a message at the bottom of the activity's content view.
 */
public class SnackbarHelper {

    /** duration is a Snackbar length: Snackbar.LENGTH_LONG (0), LENGTH_SHORT or LENGTH_INDEFINITE. */
    public static void showSnackbar(String message, Activity activity, int duration) {
        if (activity == null) {
            return;
        }
        Snackbar.make(activity.findViewById(android.R.id.content), message, duration).show();
    }
}
