/*
 * Shows a TapTargetView overlay on the toolbar's edit menu item, titled with the drag-and-drop
 * message. It is paired with an EditTutorialListener that reads this runnable's context and key.
 * TutorialHelper posts it to the main looper, so the overlay is built on the UI thread after the
 * current work finishes.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.telnetia.app.R;

class EditTutorialRunnable implements Runnable {
    final Activity activity;
    final Toolbar toolbar;
    final Context context;
    /**
     * Preference flag name handed to the listener. TutorialHelper passes action_edit, the same
     * name it checks before posting.
     */
    final String key;

    EditTutorialRunnable(Activity activity, Toolbar toolbar, Context context, String key) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.context = context;
        this.key = key;
    }

    @Override
    public void run() {
        // The overlay is cancelable, and the listener turns a cancel into the stored flag, so a
        // cancelled tutorial is not shown again either.
        TapTargetView.showFor(activity, TapTarget
            .forToolbarMenuItem(toolbar,
                            R.id.action_edit,
                            context.getResources().getString(R.string.message_drag_and_drop))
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
                new EditTutorialListener(this));
    }
}
