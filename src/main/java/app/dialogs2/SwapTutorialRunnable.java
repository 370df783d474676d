/*
 * Shows a TapTargetView overlay on the swap menu item, titled with the swap-chat message, with a
 * SwapTutorialListener that flags this runnable's key when the overlay ends. It takes no toolbar.
 * Instead it reads one from LiveActivity.getInstance() when run executes, after TutorialHelper
 * posts it to the main looper.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.telnetia.app.R;
import com.telnetia.app.activities.LiveActivity;

class SwapTutorialRunnable implements Runnable {
    final Activity activity;
    final Context context;
    final String key;

    SwapTutorialRunnable(Activity activity, Context context, String key) {
        this.activity = activity;
        this.context = context;
        this.key = key;
    }

    @Override
    public void run() {
        // The LiveActivity instance and its toolbar field are read here rather than when the
        // runnable is built, so both must be in place by the time the main looper runs it.
        TapTargetView.showFor(activity, TapTarget
                .forToolbarMenuItem(LiveActivity.getInstance().toolbar,
                                R.id.action_swap,
                                context.getResources().getString(R.string.message_swap_chat))
                        .outerCircleColor(R.color.colorAccent)
                        .outerCircleAlpha(.96f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(20)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(10)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(R.color.black)
                        .drawShadow(true)
                        .cancelable(true)
                        .tintTarget(true)
                        .transparentTarget(true)
                        .targetRadius(20),
                new SwapTutorialListener(this));
    }
}
