/*
 * Opens the app's dialogs and its one-line prompt banner. Most methods build a dialog fragment,
 * put its inputs into a Bundle (models as JSON strings, modes as a "type" string) and show it on
 * the given FragmentManager, tagged with the dialog's class name. showBannerIfNeeded asks
 * getPendingPromptKey which prompt is due, fills an inflated banner view with matching text and
 * click handlers, and adds it to the caller's container. Those handlers write the
 * SharedPreferences timestamps and flags that getPendingPromptKey reads, and that is what spaces
 * the prompts out. showPendingDialogs relies on the AppNoticeDialog tag so that it does not open a
 * second notice.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.telnetia.app.models.data.AppModel;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.TopicModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.models.data.settings.AppVersionModel;

import app.ads.AdManager;

import com.telnetia.app.billing.BillingUtils;

import app.dialogs2.AppDownloadOptionsDialog;
import app.dialogs2.AppNoticeDialog;
import app.dialogs2.BackgroundOptionsDialog;
import app.dialogs2.CastDialog;
import app.dialogs2.CouponDialog2;
import app.dialogs2.DeleteAccountDialog;
import app.dialogs2.GridOptionsDialog;
import app.dialogs2.LiveFragmentDialog;
import app.dialogs2.TopicSelectionDialog;
import app.dialogs2.VersionFeatureDialog;
import app.dialogs2.WebViewDialog;
import app.log.AppLog;

import app.purchase.ReportDialogs;

import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.NavigationHelper;
import app.util.PrefsStore;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DialogLauncher {

    /**
     * Keys under which showMessageDialog stores the title and the body in the dialog's arguments.
     */
    public static String titleKey = "title";
    public static String bodyKey = "body";

    /**
     * Holds the multi-player dialog opened by showMultiPlayerDialog, which opens no other while
     * this is non-null. Nothing in this class sets it back to null.
     */
    public static LiveFragmentDialog multiPlayerFrame = null;

    private static AppNoticeDialog pendingDialog = null;

    /**
     * Picks the prompt the banner should show, in a fixed priority: message of the day, then
     * share, then rate. It returns the first one due, or null. The share and rate checks also
     * start their own timers: the first call stores the current time and returns null for that
     * prompt, so neither can appear before its delay has run from that moment.
     */
    public static String getPendingPromptKey(Activity activity) {
        // Message of day
        if (PrefsStore.getSettings(activity).getModModel().getModUrl() != null) {

            // Each message-of-day URL is its own boolean key in this file. A new URL from the
            // settings is therefore shown once, even after an older one was marked seen.
            SharedPreferences preferences = activity.getSharedPreferences(
                    "KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);

            // Not shown yet for this link?
            if (!preferences.getBoolean(PrefsStore.getSettings(activity).getModModel().getModUrl(), false)) {
                return "KEY_MESSAGE_OF_DAY";
            }
        }

        // Result is not used
        PrefsStore.getSettings(activity).getAdsModel().isBillingAvailable();

        // Share, every three days
        SharedPreferences sharePreferences = activity.getSharedPreferences(
                "KEY_SHARE", Context.MODE_PRIVATE);

        SharedPreferences.Editor shareEditor = sharePreferences.edit();
        long shareDateLast = sharePreferences.getLong("KEY_SHARE_DATE_LASTSHOW", 0);
        long shareCurrentDate = System.currentTimeMillis();

        // Three days in milliseconds is 3 × 24 × 60 × 60 × 1000 = 259200000. With a stored time T,
        // a call at T + 2 days falls through to the rate check, and a call at T + 3 days returns
        // KEY_SHARE. It keeps returning KEY_SHARE until a banner click stores a new time.
        if (shareDateLast == 0) {
            shareEditor.putLong("KEY_SHARE_DATE_LASTSHOW", shareCurrentDate);
            shareEditor.apply();
        } else if (shareCurrentDate >= (shareDateLast + 259200000L)) {
            return "KEY_SHARE";
        }

        // Rate, unless dismissed for good
        boolean showRate = true;
        // The rate prompt's state lives in this file. The banner's main click sets dontshowagain,
        // and its close button resets date_firstlaunch, which restarts the two-day wait.
        SharedPreferences preferences = activity.getSharedPreferences(
                "dramalive3", Context.MODE_PRIVATE);

        if (preferences.getBoolean("dontshowagain", false)) {
            showRate = false;
        }

        // Is link empty ? Settings without version info have none.
        if (showRate && (PrefsStore.getSettings(activity).getAppVersionModel() == null
                || StringUtils.isEmpty(PrefsStore.getSettings(activity).getAppVersionModel().getUpdateUrl()))) {
            showRate = false;
        }

        if (showRate) {
            // Only for Play Store links, two days after first launch
            if (PrefsStore.getSettings(activity).getAppVersionModel().getUpdateUrl().contains("play.google.com")) {
                SharedPreferences.Editor editor = preferences.edit();
                long dateLast = preferences.getLong("date_firstlaunch", 0);
                long currentDate = System.currentTimeMillis();

                if (dateLast == 0) {
                    editor.putLong("date_firstlaunch", currentDate);
                    editor.apply();
                } else if (currentDate >= (dateLast + 172800000L)) {
                    return "KEY_RATE";
                }
            }
        }

        return null;
    }

    /**
     * Adds at most one prompt banner to root and makes root visible. Nothing is added when billing
     * is available and the user has a purchase, when AdManager blocks it under the "showMODBar"
     * name, or when no prompt is due. In those cases root's visibility is left as it was.
     */
    public static void showBannerIfNeeded(Activity activity, FrameLayout root, FragmentManager fragmentManager) {
        if (activity == null || root == null) {
            return;
        }

        if (PrefsStore.getSettings(activity).getAdsModel().isBillingAvailable()
                && BillingUtils.isPurchased(activity)) {
            return;
        }

        if (AdManager.shouldBlockAds(activity, "showMODBar")) {
            return;
        }

        String type = getPendingPromptKey(activity);
        if (type == null) {
            return;
        }

        // Inflated with no parent, so the view is wired up first and attached to root only at the
        // end.
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_message_box, null, false);
        RelativeLayout layout = view.findViewById(R.id.frame);
        TextView tvTitle = view.findViewById(R.id.title);
        ImageButton buttonClose = view.findViewById(R.id.frameClose);

        int promptIndex;
        // Maps the prompt key to the branch below. An unknown key gives -1, and the default branch
        // returns without adding the view.
        switch (type) {
            case "KEY_RATE":
                promptIndex = 1;
                break;
            case "KEY_MESSAGE_OF_DAY":
                promptIndex = 2;
                break;
            case "KEY_SHARE":
                promptIndex = 3;
                break;
            default:
                promptIndex = -1;
                break;
        }

        switch (promptIndex) {
            case 0:
                tvTitle.setText(activity.getText(R.string.upgrade_text));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportDialogs.show(activity, fragmentManager);

                        // Hide banner
                        root.setVisibility(View.GONE);

                        // Save preference
                        SharedPreferences preferences = activity.getSharedPreferences(
                                "KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW",
                                System.currentTimeMillis());
                        editor.apply();
                    }
                });
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hide banner
                        root.setVisibility(View.GONE);

                        // Save preference
                        SharedPreferences preferences = activity.getSharedPreferences(
                                "KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW",
                                System.currentTimeMillis());
                        editor.apply();
                    }
                });
                break;
            // Rate banner: the main click turns the rate prompt off for good and then opens the
            // update URL. Close only restarts the two-day wait, so a closed prompt comes back.
            case 1:
                tvTitle.setText(activity.getText(R.string.ratenow));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hide banner
                        root.setVisibility(View.GONE);

                        SharedPreferences preferences = activity.getSharedPreferences(
                                "dramalive3", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("dontshowagain", true);
                        editor.apply();

                        // Navigate
                        NavigationHelper.openUrl(activity, PrefsStore.getSettings(activity).getAppVersionModel().getUpdateUrl());
                    }
                });
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hide banner
                        root.setVisibility(View.GONE);

                        SharedPreferences preferences = activity.getSharedPreferences(
                                "dramalive3", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("date_firstlaunch", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                break;
            case 2:
                // The text follows the device language: Arabic gets the Arabic message, and every
                // other language gets the English one.
                Locale curLocale = Locale.getDefault();
                if (curLocale.getLanguage().equals("ar")) {
                    tvTitle.setText(PrefsStore.getSettings(activity).getModModel().getModAr());
                } else {
                    tvTitle.setText(PrefsStore.getSettings(activity).getModModel().getModEn());
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigate
                        NavigationHelper.openUrl(activity, PrefsStore.getSettings(activity).getModModel().getModUrl());

                        // Hide banner
                        root.setVisibility(View.GONE);

                        // Click and close both mark the URL as seen, reading it from the settings
                        // at click time. The prompt therefore stays away until the settings carry
                        // a different URL.
                        SharedPreferences preferences = activity.getSharedPreferences(
                                "KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(PrefsStore.getSettings(activity).getModModel().getModUrl(), true);
                        editor.apply();
                    }
                });
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hide banner
                        root.setVisibility(View.GONE);

                        SharedPreferences preferences = activity.getSharedPreferences(
                                "KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(PrefsStore.getSettings(activity).getModModel().getModUrl(), true);
                        editor.apply();
                    }
                });
                break;
            case 3:
                // Share banner: click and close both store the current time, so either way the
                // next share prompt is due three days later.
                tvTitle.setText(activity.getText(R.string.share_review));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.shareApp(activity, null);

                        // Hide banner
                        root.setVisibility(View.GONE);

                        SharedPreferences preferences = activity.getSharedPreferences(
                                "KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW",
                                System.currentTimeMillis());
                        editor.apply();
                    }
                });
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hide banner
                        root.setVisibility(View.GONE);

                        SharedPreferences preferences = activity.getSharedPreferences(
                                "KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW",
                                System.currentTimeMillis());
                        editor.apply();
                    }
                });
                break;
            default:
                return;
        }

        // Attached only after a branch has filled the view in; root is shown only once it holds
        // the banner.
        root.addView(view);
        root.setVisibility(View.VISIBLE);
    }

    public static void showMessageDialog(Context context, FragmentManager fragmentManager,
                                         String title, String content) {
        if (context == null) {
            return;
        }

        // Title and content go into the arguments under titleKey and bodyKey, and null values are
        // stored as null.
        VersionFeatureDialog dialog = new VersionFeatureDialog();
        Bundle bundle = new Bundle();
        bundle.putString(titleKey, title);
        bundle.putString(bodyKey, content);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, VersionFeatureDialog.class.getName());
    }

    public static void showInfoDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        // Shown with no arguments, unlike showMessageDialog, which uses the same dialog class.
        VersionFeatureDialog dialog = new VersionFeatureDialog();
        dialog.show(fragmentManager, VersionFeatureDialog.class.getName());
    }

    public static void showAppDetailsDialog(Context context, AppModel appModel,
                                            FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        AppDownloadOptionsDialog dialog = new AppDownloadOptionsDialog();
        Bundle bundle = new Bundle();
        // The model is passed as a JSON string under KEY_DATA.
        bundle.putString("KEY_DATA", AppModel.toJson(appModel));
        dialog.setArguments(bundle);

        dialog.show(fragmentManager, AppDownloadOptionsDialog.class.getName());
    }

    // generic dialog
    public static void showOldVersionsDialog(Activity activity, String content,
                                             FragmentManager fragmentManager) {
        if (activity == null) {
            return;
        }

        // The same AppNoticeDialog is used for the update, exit, logout and banned-apps notices.
        // The "type" string picks the variant, and KEY_DATA carries the text.
        AppNoticeDialog dialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_OLD_VERSIONS");
        bundle.putString("KEY_DATA", content);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, AppNoticeDialog.class.getName());
    }

    public static void showTopicsDialog(Context context, String type,
                                        ArrayList<TopicModel> topics, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }

        TopicSelectionDialog dialog = new TopicSelectionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("KEY_DATA", TopicModel.listToJson(topics));
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, TopicSelectionDialog.class.getName());
    }

    public static void showLiveDetailsDialog(Context context, LiveModel model,
                                             FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }

        CastDialog dialog = new CastDialog();
        Bundle bundle = new Bundle();
        // A null model is stored as a null LIVE_MODEL entry rather than left out, so the dialog
        // opens in both cases.
        if (model == null) {
            bundle.putString("LIVE_MODEL", null);
        } else {
            bundle.putString("LIVE_MODEL", LiveModel.toJson(model));
        }
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, CastDialog.class.getName());
    }

    public static void showNoticeDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        BackgroundOptionsDialog dialog = new BackgroundOptionsDialog();

        dialog.show(fragmentManager, BackgroundOptionsDialog.class.getName());
    }

    /**
     * The three GridOptionsDialog launchers differ only in the "type" string that selects the
     * option set. Unlike the others, they take no context and do no null check.
     */
    public static void showSpeedDialog(FragmentManager fragmentManager) {
        GridOptionsDialog dialog = new GridOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "forwardRewindSpeed");
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, GridOptionsDialog.class.getName());
    }

    public static void showChannelsDialog(FragmentManager fragmentManager) {
        GridOptionsDialog dialog = new GridOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "channelsView");
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, GridOptionsDialog.class.getName());
    }

    public static void showVideoQualityDialog(FragmentManager fragmentManager) {
        GridOptionsDialog dialog = new GridOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "videoQuality");
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, GridOptionsDialog.class.getName());
    }

    public static void showUpdateDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        // Opened under the AppNoticeDialog tag, which showPendingDialogs checks before it opens
        // another notice.
        AppNoticeDialog dialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_UPDATE");
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, AppNoticeDialog.class.getName());
    }

    public static void showDeleteAccountDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        DeleteAccountDialog dialog = new DeleteAccountDialog();
        dialog.show(fragmentManager, DeleteAccountDialog.class.getName());
    }

    public static void showBannedAppsDialog(Activity activity, String content,
                                            FragmentManager fragmentManager) {
        if (activity == null) {
            return;
        }
        AppNoticeDialog dialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_BANNED_APPS");
        bundle.putString("KEY_DATA", content);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, AppNoticeDialog.class.getName());
    }

    public static void showExitDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        AppNoticeDialog dialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_EXIT");
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, AppNoticeDialog.class.getName());
    }

    public static void showLogoutDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }

        // The logout notice is skipped while FG is active. If reading the settings throws, the
        // error is logged and the notice is still shown.
        try {
            if (PrefsStore.getSettings(context).isFgActive()) {
                return;
            }
        } catch (Throwable e) {
            AppLog.info("Mira_test: showUpdateDialog: error = %s", e.getMessage());
        }

        AppNoticeDialog dialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_LOGOUT");
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, AppNoticeDialog.class.getName());
    }

    public static void showUrlDialog(Context context, String url, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        WebViewDialog dialog = new WebViewDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, WebViewDialog.class.getName());
    }

    public static void showLiveOptionsDialog(Context context, LiveModel model, Window window, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        // The Window itself is not passed. The dialog only gets the string "window" when a window
        // is given, and LiveOptionsDialog shows its remove, open-URL and fullscreen options only
        // when that entry is present.
        LiveOptionsDialog dialog = new LiveOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("LIVE_MODEL", LiveModel.toJson(model));
        if (window == null) {
            bundle.putString("window", null);
        } else {
            bundle.putString("window", "window");
        }
        dialog.setArguments(bundle);

        dialog.show(fragmentManager, LiveOptionsDialog.class.getName());
    }

    public static void showMultiPlayerDialog(Context context, String key,
                                             int frameType, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        // Only one multi-player dialog at a time: a call made while the field is set does nothing,
        // and that call's key and frame type are dropped.
        if (multiPlayerFrame == null) {
            multiPlayerFrame = new LiveFragmentDialog();
            Bundle bundle = new Bundle();
            bundle.putString("type", key);
            bundle.putInt("KEY_MULTY_PLAYER_FRAME", frameType);
            multiPlayerFrame.setArguments(bundle);
            multiPlayerFrame.show(fragmentManager,
                    LiveFragmentDialog.class.getName());
        }
    }

    public static void showXtreamNameDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        CouponDialog2 dialog = new CouponDialog2();
        dialog.show(fragmentManager, CouponDialog2.class.getName());
    }

    /**
     * Shows the notice the settings leave pending, one at a time per screen: the update notice
     * when the settings name another app version than the installed one, else, for an FG
     * activation, the "FG expired" logout notice (which showLogoutDialog skips while FG is active).
     */
    public static void showPendingDialogs(Activity activity, FragmentManager fragmentManager) {
        // The tag lookup finds a notice opened by any launcher here that uses the AppNoticeDialog
        // name. A notice already on screen therefore blocks both branches.
        if (activity == null || fragmentManager.findFragmentByTag(AppNoticeDialog.class.getName()) != null) {
            return;
        }
        AppVersionModel version = PrefsStore.getSettings(activity).getAppVersionModel();
        // An empty version in the settings means no update. Any other string that differs from the
        // installed version opens the notice, even an older version, because the two strings are
        // only compared for equality.
        if (version != null && !StringUtils.isEmpty(version.getAndroidAppVersion())
                && !version.getAndroidAppVersion().equals(DeviceInfo.getAppVersion(activity))) {
            showUpdateDialog(activity, fragmentManager);
        } else if ("FG".equals(MyApplication.userAgent)) {
            showLogoutDialog(activity, fragmentManager);
        }
    }

    public static void showNoopDialog(Context context, FragmentManager fragmentManager) {
    }
}
