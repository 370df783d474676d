/*
 * Builds one JSON object describing the current user, device, locale, activation mode, store,
 * billing and ad state and the configured server URL, for attaching to outgoing requests. Every
 * value is read fresh from preferences, settings and device helpers on each call, with fixed
 * fallbacks where some are missing, and all of them are put into the object inside a single try
 * block before it is returned.
 */
package app.telemetry;

import android.content.Context;

import com.telnetia.app.MyApplication;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.models.data.settings.AppCountModel;

import app.ads.AdManager;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.telnetia.app.billing.BillingUtils;

import app.chat.prefs.PrefManager;

import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.PrefsStore;
import app.util.StringUtils;

import app.log.AppLog;

public class RequestDataBuilder {

    /**
     * Returns a new object on every call and caches nothing. If a put throws JSONException, the
     * keys already added stay and the rest are skipped, so callers can receive a partial object
     * rather than an exception.
     */
    public static JSONObject buildRequestData(Context context) {

        JSONObject requestData = new JSONObject();

        MyInfoModel currentUser = PrefManager.getUserInfo(context);
        // Missing user info or a missing device id becomes the literal "empty", so both keys are
        // always sent as strings.
        String userId=(currentUser != null)? PrefManager.getUserInfo(context).getId() : "empty";
        String deviceId=(PrefManager.getDeviceId(context)!=null)? PrefManager.getDeviceId(context) : "empty";
        String isActivated="";
        // A null context, a non-activated state and an unrecognised activation type all report
        // "KEY_ACTIVATED". "FG" is replaced by the code stored in the FG settings.
        if (context != null && PrefsStore.isActivated(context)) {
            isActivated = MyApplication.userAgent;
            switch (isActivated) {
                case "M3uUrl":
                    isActivated="M3uUrl";
                    break;
                case "FG":
                    isActivated=PrefsStore.getFgSettings(context).getCode();
                    break;
                case "Xtream":
                    isActivated="Xtream";
                    break;
                default:
                    isActivated="KEY_ACTIVATED";
                    break;
            }

        } else
            isActivated="KEY_ACTIVATED";

        // An empty or missing default zone ID falls back to "Etc/GMT"; otherwise the device's own
        // ID is sent, e.g. "Europe/Paris".
        TimeZone tzone = TimeZone.getDefault();
        String timezone="Etc/GMT";
        if(tzone!=null && !StringUtils.isEmpty(tzone.getID()))
            timezone=tzone.getID();

        Locale locale = Locale.getDefault();
        // Same fallback pattern: a blank language code from the default locale is replaced with
        // "en".
        String lang="en";
        if(locale!=null && !StringUtils.isEmpty(locale.getLanguage()))
            lang=locale.getLanguage();

        String deviceType=AppHelper.isTvDevice(context) ? "tv" : "phone";


        try {
            requestData.put("user_id", userId);
            requestData.put("device_id", deviceId);
            // The SDK level is sent as a string, e.g. "33", not as a JSON number.
            requestData.put("device_api", Integer.toString(android.os.Build.VERSION.SDK_INT));
            requestData.put("version_name", DeviceInfo.getAppVersion(context));
            requestData.put("language", lang);
            requestData.put("timezone", timezone);
            requestData.put("device_type", deviceType);
            requestData.put("KEY_ACTIVATED_TYPE", isActivated);
            requestData.put("store", DeviceInfo.getStore(context));
            requestData.put("isStoreVersion", DeviceInfo.isStoreVersion(context));
            requestData.put("isPremium", BillingUtils.isPurchased(context));
            requestData.put("isCoupon_active", PrefsStore.getSettings(context).getAdsModel().isCouponActive());
            requestData.put("hideAds", AdManager.shouldBlockAds(context,"RequestDataHelper" ));
            // The app count is serialised through AppCountModel.toJson before being nested under
            // appCount.
            requestData.put("appCount", AppCountModel.toJson(PrefsStore.getAppCount(context)));
            requestData.put("mainServer", PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());


            // Logs the chosen timezone and the server URL that was just stored under mainServer,
            // reading that URL from settings a second time.
            AppLog.info("Dev_test: Networking: %s: TimeZone: %s , MAIN_SERVER = %s","RequestDataHelper",timezone,PrefsStore.getSettings(context).getServerSettingsModel().getServerUrl());

        } catch (JSONException ignored) {

        }
        return requestData;
    }

}
