/*
 * Static launchers that create a dialog fragment, put the show into its arguments as a JSON
 * string, and show it tagged with the dialog's class name. The bundle keys ("SHOW_MODEL",
 * "LIVE_MODEL", "window", "KEY_DATA") must match what each dialog reads in onCreateView. The
 * context is only checked for null and is not passed on.
 */
package app.shows.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.shows.db.ShowData;

public class ShowDialogLauncher {

    public static void showOptionsDialog(Context context, ShowData show, FragmentManager supportFragmentManager) {
        if (context == null) {
            return;
        }
        LiveShowOptionsDialog dialog = new LiveShowOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SHOW_MODEL", ShowData.toJson(show));
        dialog.setArguments(bundle);
        dialog.show(supportFragmentManager, LiveShowOptionsDialog.class.getName());
    }

    /**
     * Opens HistoryShowOptionsDialog with the same "SHOW_MODEL" argument as the options launcher.
     */
    public static void showReportDialog(Context context, ShowData show, FragmentManager supportFragmentManager) {
        if (context == null) {
            return;
        }
        HistoryShowOptionsDialog dialog = new HistoryShowOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SHOW_MODEL", ShowData.toJson(show));
        dialog.setArguments(bundle);
        dialog.show(supportFragmentManager, HistoryShowOptionsDialog.class.getName());
    }

    /**
     * Without a "window" argument, LiveLongClickDialog hides its report and light buttons.
     */
    public static void showLongClickDialog(Context context, ShowData show, FragmentManager supportFragmentManager) {
        if (context == null) {
            return;
        }
        LiveLongClickDialog dialog = new LiveLongClickDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SHOW_MODEL", ShowData.toJson(show));
        dialog.setArguments(bundle);
        dialog.show(supportFragmentManager, LiveLongClickDialog.class.getName());
    }

    public static void showLiveLongClickDialog(Context context, LiveModel live, Window window, FragmentManager supportFragmentManager) {
        if (context == null) {
            return;
        }
        LiveLongClickDialog dialog = new LiveLongClickDialog();
        Bundle bundle = new Bundle();
        bundle.putString("LIVE_MODEL", LiveModel.toJson(live));
        // The Window itself is not passed on; only its presence becomes the "window" string that
        // LiveLongClickDialog checks for null. A null window leaves that key null, so those
        // buttons stay hidden.
        if (window == null) {
            bundle.putString("window", null);
        } else {
            bundle.putString("window", "window");
        }
        dialog.setArguments(bundle);
        dialog.show(supportFragmentManager, LiveLongClickDialog.class.getName());
    }

    /**
     * Has no context check and uses the "KEY_DATA" key that SmartSearchDialog reads.
     */
    public static void showSmartSearchDialog(ShowData show, FragmentManager supportFragmentManager) {
        SmartSearchDialog dialog = new SmartSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DATA", ShowData.toJson(show));
        dialog.setArguments(bundle);
        dialog.show(supportFragmentManager, SmartSearchDialog.class.getName());
    }
}
