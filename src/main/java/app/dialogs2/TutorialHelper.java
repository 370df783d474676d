package app.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import app.util.PrefsStore;

/**
 * This class will handle tutorial dialogs
 */
public class TutorialHelper {
    /**
     * Show tutorial for the swap action in the toolbar
     * @param context Context
     * @param activity Activity
     */
    public static void showSwapTutorial(final Context context, final Activity activity) {
        if (context == null || activity == null) {
            return;
        }

        // The flag is written by the tutorial listener when the tutorial is cancelled or
        // dismissed, so each tutorial is shown until the user closes it once.
        if (PrefsStore.isFlagSet(context, "action_swap")) {
            return;
        }

        // Posted instead of run directly, so the tap target is built later on the main thread,
        // whichever thread called this.
        new Handler(Looper.getMainLooper()).post(new SwapTutorialRunnable(activity, context, "action_swap"));
    }

    /**
     * Show tutorial for the edit action in the toolbar
     * @param context Context
     * @param activity Activity
     * @param toolbar Toolbar
     */
    public static void showEditTutorial(final Context context, final Activity activity, final Toolbar toolbar) {
        if (context == null || activity == null) {
            return;
        }

        if (PrefsStore.isFlagSet(context, "action_edit")) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new EditTutorialRunnable(activity, toolbar, context, "action_edit"));
    }
}
