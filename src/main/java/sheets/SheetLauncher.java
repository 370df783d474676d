/*
 * Static entry points that create each sheet, store the item as JSON in its arguments Bundle under
 * the key that sheet reads, and show it on the given fragment manager, tagged with the sheet's
 * class name. The four methods that take a context return without showing when it is null and use
 * it for nothing else. showServersSheet takes no context and always shows.
 */
package sheets;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.shows.db.ShowData;

public class SheetLauncher {

    public static void showShowSheet(Context context, ShowData show, FragmentManager supportFragmentManager) {
        if (context == null) return;
        final ShowActionSheet sheet = new ShowActionSheet();
        Bundle args = new Bundle();
        args.putString("SHOW_MODEL", ShowData.toJson(show));
        sheet.setArguments(args);
        sheet.show(supportFragmentManager, ShowActionSheet.class.getName());
    }

    public static void showHistorySheet(Context context, ShowData show, FragmentManager fragmentManager) {
        if (context == null) return;
        final HistorySheet sheet = new HistorySheet();
        Bundle args = new Bundle();
        args.putString("SHOW_MODEL", ShowData.toJson(show));
        sheet.setArguments(args);
        sheet.show(fragmentManager, HistorySheet.class.getName());
    }

    public static void showFavoriteSheet(Context context, ShowData item, FragmentManager fragmentManager) {
        if (context == null) return;
        final FavoriteSheet sheet = new FavoriteSheet();
        Bundle args = new Bundle();
        args.putString("SHOW_MODEL", ShowData.toJson(item));
        sheet.setArguments(args);
        sheet.show(fragmentManager, FavoriteSheet.class.getName());
    }

    /**
     * Opens FavoriteSheet in live mode with the item under LIVE_MODEL. The Window itself is not
     * passed on; only whether it was null is recorded under "window".
     */
    public static void showLiveSheet(Context context, LiveModel item, Window window, FragmentManager fragmentManager) {
        if (context == null) return;
        final FavoriteSheet sheet = new FavoriteSheet();
        Bundle args = new Bundle();
        args.putString("LIVE_MODEL", LiveModel.toJson(item));
        if (window == null) {
            // The key is kept but getString returns null, which FavoriteSheet treats like an
            // absent key, so the live-only rows stay off.
            args.putString("window", null);
        } else {
            args.putString("window", "window");
        }
        sheet.setArguments(args);
        sheet.show(fragmentManager, FavoriteSheet.class.getName());
    }

    public static void showServersSheet(ShowData show, FragmentManager fragmentManager) {
        final ServersSheet sheet = new ServersSheet();
        Bundle args = new Bundle();
        args.putString("KEY_DATA", ShowData.toJson(show));
        sheet.setArguments(args);
        sheet.show(fragmentManager, ServersSheet.class.getName());
    }

}
