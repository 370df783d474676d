/*
 * Static entry points that build dialog fragments, pack their inputs into argument bundles under
 * string keys such as "type" and "KEY_DATA", and show them through a caller-supplied
 * FragmentManager. Most methods return early on a null context and create a new dialog per call,
 * while the update and multi-player dialogs are held in static fields that block a second show.
 * The banner path pairs showBannerAd with nextPromoToShow, which picks one promo by priority and
 * by timestamps kept in SharedPreferences, and with listener classes whose taps write those same
 * preferences.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.log.AppLog;
import app.util.DeviceInfo;
import app.util.PrefsStore;
import app.util.StringUtils;

import com.telnetia.app.R;
import com.telnetia.app.models.data.AppModel;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.TopicModel;

import java.util.ArrayList;
import java.util.Locale;

public class PromoDialogs {

    /**
     * Public so other code can clear it; while it is non-null, showMultiPlayerFrame does nothing.
     */
    public static LiveFragmentDialog multiPlayerDialog;
    /**
     * Assigned only on a successful showUpdateDialog call and not cleared in this class, so at
     * most one update dialog is shown while this class stays loaded.
     */
    private static AppNoticeDialog updateDialog;
    public static String titleKey = "title";
    public static String bodyKey = "body";

    public PromoDialogs() {
    }

    public static void showUpdateDialog(final Context context, FragmentManager fm) {
        if (context == null) return;
        // Unsupported devices, as DeviceInfo decides, get no dialog and leave updateDialog null,
        // so a later call can still show it if the check then passes.
        if (!DeviceInfo.isSupportedDevice(context)) return;

        if (updateDialog == null) {
            updateDialog = new AppNoticeDialog();
            Bundle bundle = new Bundle();
            bundle.putString("type", "KEY_UPDATE");
            updateDialog.setArguments(bundle);
            updateDialog.show(fm, AppNoticeDialog.class.getName());
        }
    }

    public static void showExitDialog(Context context, FragmentManager fm) {
        if (context == null) return;
        AppNoticeDialog appNoticeDialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_EXIT");
        appNoticeDialog.setArguments(bundle);
        appNoticeDialog.show(fm, AppNoticeDialog.class.getName());
    }

    public static void showLogoutDialog(Context context, FragmentManager fm) {
        if (context == null) return;
        // The dialog is skipped while settings report isFgActive; if reading settings throws, the
        // error is only logged and the logout dialog is still shown.
        try {
            if (PrefsStore.getSettings(context).isFgActive()) return;
        } catch (Throwable t) {
            AppLog.info("Dev_test: showUpdateDialog: error = %s", t.getMessage());
        }
        AppNoticeDialog appNoticeDialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_LOGOUT");
        appNoticeDialog.setArguments(bundle);
        appNoticeDialog.show(fm, AppNoticeDialog.class.getName());
    }

    public static void showOldVersionsDialog(Activity context, String data, FragmentManager fm) {
        if (context == null) return;
        AppNoticeDialog appNoticeDialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_OLD_VERSIONS");
        // The caller's data string is passed through unchanged under KEY_DATA for the dialog to
        // read.
        bundle.putString("KEY_DATA", data);
        appNoticeDialog.setArguments(bundle);
        appNoticeDialog.show(fm, AppNoticeDialog.class.getName());
    }

    public static void showBannedAppsDialog(Activity context, String data, FragmentManager fm) {
        if (context == null) return;
        AppNoticeDialog appNoticeDialog = new AppNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "KEY_BANNED_APPS");
        bundle.putString("KEY_DATA", data);
        appNoticeDialog.setArguments(bundle);
        appNoticeDialog.show(fm, AppNoticeDialog.class.getName());
    }

    /**
     * This and the next two methods show dialogs with no argument bundle: CouponDialog here, then
     * DeleteAccountDialog and BackgroundOptionsDialog.
     */
    public static void showFeedbackDialog(Context context, FragmentManager fm) {
        if (context == null) return;
        CouponDialog feeDialog = new CouponDialog();
        feeDialog.show(fm, CouponDialog.class.getName());
    }

    public static void showRateAppDialog(Context context, FragmentManager fm) {
        if (context == null) return;
        DeleteAccountDialog rateDialog = new DeleteAccountDialog();
        rateDialog.show(fm, DeleteAccountDialog.class.getName());
    }

    public static void showNoticeDialog(Context context, FragmentManager fm) {
        if (context == null) return;
        BackgroundOptionsDialog noticeDialog = new BackgroundOptionsDialog();
        noticeDialog.show(fm, BackgroundOptionsDialog.class.getName());
    }

    /**
     * The three grid option methods differ only in the type string put in the bundle; unlike the
     * others they take no context and do no null check.
     */
    public static void showChannelsView(FragmentManager fm) {
        GridOptionsDialog optionsDialog = new GridOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "channelsView");
        optionsDialog.setArguments(bundle);
        optionsDialog.show(fm, GridOptionsDialog.class.getName());
    }

    public static void showVideoQuality(FragmentManager fm) {
        GridOptionsDialog optionsDialog = new GridOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "videoQuality");
        optionsDialog.setArguments(bundle);
        optionsDialog.show(fm, GridOptionsDialog.class.getName());
    }

    public static void showForwardRewindSpeed(FragmentManager fm) {
        GridOptionsDialog optionsDialog = new GridOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", "forwardRewindSpeed");
        optionsDialog.setArguments(bundle);
        optionsDialog.show(fm, GridOptionsDialog.class.getName());
    }

    public static void showMultiPlayerFrame(Context context, String type, int frame, FragmentManager fm) {
        if (context == null) return;
        // Once set, this field stays non-null until other code resets it, so later calls are
        // ignored whatever their type or frame.
        if (multiPlayerDialog != null) return;

        multiPlayerDialog = new LiveFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("KEY_MULTY_PLAYER_FRAME", frame);
        multiPlayerDialog.setArguments(bundle);

        multiPlayerDialog.show(fm, LiveFragmentDialog.class.getName());

    }

    public static void showLiveInfoDialog(Context context, LiveModel model, FragmentManager fm) {
        if (context == null) return;
        CastDialog liveInfoDialog = new CastDialog();
        Bundle bundle = new Bundle();
        // A null model is stored as an explicit null string rather than left out, so LIVE_MODEL is
        // always a key in the bundle.
        if (model == null) {
            bundle.putString("LIVE_MODEL", null);
        } else {
            bundle.putString("LIVE_MODEL", LiveModel.toJson(model));
        }

        liveInfoDialog.setArguments(bundle);
        liveInfoDialog.show(fm, CastDialog.class.getName());
    }

    public static void showLiveWindowDialog(Context context, LiveModel model, Window window, FragmentManager fm) {
        if (context == null) return;
        LiveLongClickDialog longClickDialog = new LiveLongClickDialog();
        Bundle bundle = new Bundle();
        bundle.putString("LIVE_MODEL", LiveModel.toJson(model));
        // The Window object itself is not passed; the bundle only records whether one was given,
        // as the marker string "window" or null.
        if (window == null) {
            bundle.putString("window", null);
        } else {
            bundle.putString("window", "window");
        }
        longClickDialog.setArguments(bundle);
        longClickDialog.show(fm, LiveLongClickDialog.class.getName());
    }

    public static void showTitleBodyDialog(Context context, FragmentManager fm, String title, String body) {
        if (context == null) return;
        VersionFeatureDialog titleBodyDialog = new VersionFeatureDialog();
        Bundle bundle = new Bundle();
        bundle.putString(titleKey, title);
        bundle.putString(bodyKey, body);
        titleBodyDialog.setArguments(bundle);
        titleBodyDialog.show(fm, VersionFeatureDialog.class.getName());
    }

    public static void showPromoDialog(Context context, FragmentManager fm) {
        if (context == null) return;
        NotificationTopicsDialog promoDialog = new NotificationTopicsDialog();
        promoDialog.show(fm, NotificationTopicsDialog.class.getName());
    }

    public static void showAppInfoDialog(Context context, AppModel item, FragmentManager fm) {
        if (context == null) return;
        AppDownloadOptionsDialog appInfoDialog = new AppDownloadOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DATA", AppModel.toJson(item));
        appInfoDialog.setArguments(bundle);
        appInfoDialog.show(fm, AppDownloadOptionsDialog.class.getName());
    }

    public static void showUrlDialog(Context context, String url, FragmentManager fm) {
        if (context == null) return;
        WebViewDialog dialog = new WebViewDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        dialog.show(fm, WebViewDialog.class.getName());
    }

    public static void showTopicsDialog(Context context, String type, ArrayList<TopicModel> topics, FragmentManager fm) {
        if (context == null) return;
        TopicSelectionDialog topicsDialog = new TopicSelectionDialog();
        Bundle bundle = new Bundle();

        bundle.putString("type", type);
        // The topic list travels as one JSON string from TopicModel.listToJson, not as a list in
        // the bundle.
        bundle.putString("KEY_DATA", TopicModel.listToJson(topics));
        topicsDialog.setArguments(bundle);

        topicsDialog.show(fm, TopicSelectionDialog.class.getName());
    }

    /**
     * Adds the banner of the promo that nextPromoToShow finds due to frameLayout; its tap and
     * close listeners write the same preferences nextPromoToShow reads.
     */
    public static void showBannerAd(Activity context, FrameLayout frameLayout, FragmentManager fm) {
        // Both the activity and the target container are required; nothing is inflated if either
        // is null.
        if (context == null || frameLayout == null) return;
        // nextPromoToShow may itself write first-seen timestamps, so even a call that shows
        // nothing can start a promo's waiting period.
        String type = nextPromoToShow(context);
        if (type == null) return;

        // The layout is inflated with no parent and attached only at the end, after its title and
        // listeners are set; its frame view is the tappable banner and frameClose the close
        // control.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_box, null, false);
        TextView title = view.findViewById(R.id.title);
        View banner = view.findViewById(R.id.frame);
        View close = view.findViewById(R.id.frameClose);
        switch (type) {
            case "KEY_MESSAGE_OF_DAY":
                // Arabic text is used only when the default locale language is "ar"; every other
                // language gets the English message.
                title.setText(Locale.getDefault().getLanguage().equals("ar")
                        ? PrefsStore.getSettings(context).getModModel().getModAr()
                        : PrefsStore.getSettings(context).getModModel().getModEn());
                banner.setOnClickListener(new MessageOfDayOkListener(context, frameLayout));
                close.setOnClickListener(new MessageOfDayDismissListener(frameLayout, context));
                break;
            case "KEY_UPGRADE":
                title.setText(context.getText(R.string.upgrade_text));
                // Upgrade is the only listener given the FragmentManager, since its tap passes it
                // on to ReportDialogs.show.
                banner.setOnClickListener(new UpgradeOkListener(context, fm, frameLayout));
                close.setOnClickListener(new UpgradeDismissListener(frameLayout, context));
                break;
            case "KEY_SHARE":
                title.setText(context.getText(R.string.share_review));
                banner.setOnClickListener(new ShareOkListener(context, frameLayout));
                close.setOnClickListener(new ShareDismissListener(frameLayout, context));
                break;
            // Reached for "KEY_RATE", the only other non-null value nextPromoToShow returns.
            default:
                title.setText(context.getText(R.string.ratenow));
                banner.setOnClickListener(new RateOkListener(frameLayout, context));
                close.setOnClickListener(new RateDismissListener(frameLayout, context));
                break;
        }
        // The listeners hide the whole frameLayout, not just this view, so the container stays
        // gone until something makes it visible again.
        frameLayout.addView(view);
    }

    public static void showBannerDialog(Context context, FragmentManager fm) {
        if (context == null) return;
        CouponDialog2 dialog = new CouponDialog2();
        dialog.show(fm, CouponDialog2.class.getName());
    }

    // Returns the key of the promo that is due to be shown, or null if none is due.
    public static String nextPromoToShow(Activity context) {
        // Priority order is message of day, then upgrade, share and rate; the first one due is
        // returned and later checks do not run, so their first-seen timestamps are not written on
        // that call.
        if (PrefsStore.getSettings(context).getModModel().getModUrl() != null) {
            SharedPreferences prefs = context.getSharedPreferences("KEY_MESSAGE_OF_DAY", 0);
            // The message counts as shown once either banner listener stores its URL as true; a
            // new URL in settings has no entry yet and is due at once.
            boolean value = prefs.getBoolean(PrefsStore.getSettings(context).getModModel().getModUrl(), false);
            if (!value) {
                return "KEY_MESSAGE_OF_DAY";
            }
        }

        if (PrefsStore.getSettings(context).getAdsModel().isBillingAvailable()) {
            //show upgrade
            SharedPreferences prefs = context.getSharedPreferences("KEY_UPGRADE", 0);
            SharedPreferences.Editor editor = prefs.edit();
            long dateLastShow = prefs.getLong("KEY_UPGRADE_DATE_LASTSHOW", 0);
            long dateNow = System.currentTimeMillis();
            // The first time billing is seen available, only the current time is stored and
            // nothing is returned, so the upgrade banner first appears a day later.
            if (dateLastShow == 0) {
                editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", dateNow);
                editor.apply();
            } else if (dateNow >= dateLastShow + 1000 * 60 * 60 * 24) {
                return "KEY_UPGRADE";
            }
        }

        //show share
        SharedPreferences prefs = context.getSharedPreferences("KEY_SHARE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        long dateLastShow = prefs.getLong("KEY_SHARE_DATE_LASTSHOW", 0);
        long dateNow = System.currentTimeMillis();
        if (dateLastShow == 0) {
            editor.putLong("KEY_SHARE_DATE_LASTSHOW", dateNow);
            editor.apply();
        } else if (dateNow >= dateLastShow + 1000 * 60 * 60 * 24 * 3) {
            return "KEY_SHARE";
        }

        //show rate
        prefs = context.getSharedPreferences("dramalive3", 0);
        boolean checked = prefs.getBoolean("dontshowagain", false);
        // The rate banner needs a version model whose update URL is non-blank and contains
        // play.google.com; otherwise rate is skipped without touching its timestamp.
        if (!checked && PrefsStore.getSettings(context).getAppVersionModel() != null && !StringUtils.isBlank(PrefsStore.getSettings(context).getAppVersionModel().getUpdateUrl()) && PrefsStore.getSettings(context).getAppVersionModel().getUpdateUrl().contains("play.google.com")) {
            editor = prefs.edit();
            dateLastShow = prefs.getLong("date_firstlaunch", 0);
            dateNow = System.currentTimeMillis();
            if (dateLastShow == 0) {
                editor.putLong("date_firstlaunch", dateNow);
                editor.apply();
            } else if (dateNow >= dateLastShow + 1000 * 60 * 60 * 24 * 2) {
                return "KEY_RATE";
            }
        }

        return null;
    }
}
