/*
 * Central entry points for moving between screens. Activity moves build an Intent and start the
 * target, some finishing the caller; in-activity moves replace the main_content container with a
 * new fragment inside a fade transaction and push it on the back stack under the fragment's simple
 * class name. The fragment methods cast the Context to FragmentActivity, so callers must pass one
 * or get a ClassCastException. Data travels as JSON strings in extras or arguments, and several
 * methods that leave the current screen first call AppHelper.closePlayerIfInPip.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.activities.IntroActivity;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.activities.MultyPlayerActivity;
import com.telnetia.app.activities.ProfileActivity;
import com.telnetia.app.activities.StartActivity;
import com.telnetia.app.fragments.OurAppsFragment;
import com.telnetia.app.fragments.PlayerFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.shows.db.ShowData;

import app.ui.HistoryFragment;
import app.ui.EpisodesFragment;
import app.ui.ShowsFragment;
import app.ui.SearchFragment;

public class NavigationHelper {

    /**
     * Starts ProfileActivity on top of the caller without finishing it.
     */
    public static void openProfile(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    /**
     * When only the language changed outside a player screen, the activity restarts itself with
     * its own intent so it is recreated in place; otherwise it goes to HomeActivity and finishes,
     * so back does not return to it.
     */
    public static void openHome(Activity activity, boolean isLanguageChanged, boolean isPlayerActivity) {
        if (activity == null) {
            return;
        }
        AppHelper.closePlayerIfInPip(activity);
        if (isLanguageChanged && !isPlayerActivity) {
            activity.finish();
            activity.startActivity(activity.getIntent());
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * The show travels as JSON under KEY_DATA and is added to the back stack, so back returns to
     * the previous fragment.
     */
    public static void openShowDetail(Context context, ShowData showData) {
        if (context == null) {
            return;
        }
        Fragment fragment = new EpisodesFragment();
        Bundle b = new Bundle();
        b.putString("KEY_DATA", ShowData.toJson(showData));
        fragment.setArguments(b);
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, fragment)
                .addToBackStack(EpisodesFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Opens ShowsFragment in favourites mode: the "type" argument is set instead of KEY_DATA.
     */
    public static void openShowFavourites(Context context) {
        if (context == null) {
            return;
        }
        Fragment favouriteFragment = new ShowsFragment();
        Bundle args = new Bundle();
        args.putString("type", "KEY_FAVOURITE_SHOWS");
        favouriteFragment.setArguments(args);
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, favouriteFragment)
                .addToBackStack(ShowsFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Places HistoryFragment in main_content and pushes it on the back stack.
     */
    public static void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Fragment historyFragment = new HistoryFragment();
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, historyFragment)
                .addToBackStack(HistoryFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Starts IntroActivity from context and then finishes the given activity, so back cannot
     * return to it.
     */
    public static void openIntro(Context context, Activity activity) {
        if (context == null || activity == null) {
            return;
        }
        AppHelper.closePlayerIfInPip(activity);
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
        activity.finish();
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package, and that exception is
     * the false result; flags 0 ask for no extra details.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * For instagram or youtube links the matching app is targeted when installed, otherwise the
     * system picks a handler. Any Throwable from startActivity, such as no handler for the link,
     * becomes a short toast. The url must not be null, since parse and contains run before the
     * try.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (url.contains("instagram.com") &&
                isPackageInstalled(context, "com.instagram.android")) {
            intent.setPackage("com.instagram.android");
        } else if (url.contains("youtube.com") &&
                isPackageInstalled(context, "com.google.android.youtube")) {
            intent.setPackage("com.google.android.youtube");
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(context, context.getString(R.string.message_can_not_performed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The live model travels as JSON under LIVE_MODEL; unlike openPlayer this starts a separate
     * activity.
     */
    public static void openLive(Context context, LiveModel liveModel) {
        if (context == null) {
            return;
        }
        AppHelper.closePlayerIfInPip(context);
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("LIVE_MODEL", LiveModel.toJson(liveModel));
        context.startActivity(intent);
    }

    /**
     * Passes the requested panel count under KEY_DATA to the multi-player activity.
     */
    public static void openMultiPlayer(Context context, Integer defaultCount) {
        if (context == null) {
            return;
        }
        AppHelper.closePlayerIfInPip(context);
        Intent intent = new Intent(context, MultyPlayerActivity.class);
        intent.putExtra("KEY_DATA", defaultCount);
        context.startActivity(intent);
    }

    public static void openHomeFragment(Context context) {
        if (context == null) {
            return;
        }
        // Places OurAppsFragment in main_content and pushes it on the back stack.
        Fragment homeFragment = new OurAppsFragment();
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, homeFragment)
                .addToBackStack(OurAppsFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Unlike the other fragment methods, the transaction is not added to the back stack, so back
     * does not undo it; the same position value also goes into the arguments under
     * KEY_MULTY_PLAYER_FRAME.
     */
    public static void openPlayer(Context context, LiveModel liveModel, int position) {
        if (context == null) {
            return;
        }
        Fragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
        args.putInt("KEY_MULTY_PLAYER_FRAME", position);
        fragment.setArguments(args);
        // position is the id of the container view the player goes into
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(position, fragment)
                .commit();
    }

    /**
     * Same flow as openShowDetail but targets ShowsFragment, which receives the show under
     * KEY_DATA.
     */
    public static void openShowFragment(Context context, ShowData showData) {
        if (context == null) {
            return;
        }
        Fragment fragment = new ShowsFragment();
        Bundle b = new Bundle();
        b.putString("KEY_DATA", ShowData.toJson(showData));
        fragment.setArguments(b);
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, fragment)
                .addToBackStack(ShowsFragment.class.getSimpleName())
                .commit();
    }

    public static void openSmartSearch(Context context) {
        if (context == null) {
            return;
        }
        // Places SearchFragment in main_content and pushes it on the back stack.
        Fragment smartSearchFragment = new SearchFragment();
        ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, smartSearchFragment)
                .addToBackStack(SearchFragment.class.getSimpleName())
                .commit();
    }

    /**
     * finishAffinity also finishes the activities below this one in the task that share its
     * affinity, so StartActivity is left as the remaining screen.
     */
    public static void openStart(Context context, Activity activity) {
        if (context == null || activity == null) {
            return;
        }
        AppHelper.closePlayerIfInPip(activity);
        Intent intent = new Intent(context, StartActivity.class);
        context.startActivity(intent);
        activity.finishAffinity();
    }
}
