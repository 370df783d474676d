package app.telemetry;

import android.content.Context;

import com.telnetia.app.MyApplication;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.models.data.settings.AppCountModel;

import app.ads.AdsHelper;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingUtils;

import network.NetworkChecker;

import app.settings.LayoutUtils;
import app.settings.PrefsHelper;
import app.util.StringUtils;
import app.settings.AppInfoUtils;

import logging.Logger;

/**
 * Builds the JSON payload describing the current user, device, app build and activation state.
 */
public class RequestDataBuilder {

    public static JSONObject buildRequestData(Context context) {

        JSONObject requestData = new JSONObject();

        MyInfoModel currentUser = NetworkChecker.getCurrentUser(context);
        // A missing user is sent as the literal "empty", not omitted. The same fallback applies to
        // the device id.
        String userId=(currentUser != null)? NetworkChecker.getCurrentUser(context).getId() : "empty";
        String deviceId=(NetworkChecker.getDeviceId(context)!=null)? NetworkChecker.getDeviceId(context) : "empty";
        String isActivated="";
        // A null context, a non-activated state and an unrecognised activation type all report
        // "KEY_ACTIVATED". "FG" is replaced by the type stored in the FG settings.
        if (context != null && PrefsHelper.isActivated(context)) {
            isActivated = MyApplication.activationType;
            switch (isActivated) {
                case "M3uUrl":
                    isActivated="M3uUrl";
                    break;
                case "FG":
                    isActivated=PrefsHelper.getFgSettings(context).getType();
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

        // Falls back to "Etc/GMT" when the default zone has no usable ID.
        TimeZone tzone = TimeZone.getDefault();
        String timezone="Etc/GMT";
        if(tzone!=null && !StringUtils.isEmpty(tzone.getID()))
            timezone=tzone.getID();

        Locale locale = Locale.getDefault();
        // Falls back to "en" when the default locale has no language code.
        String lang="en";
        if(locale!=null && !StringUtils.isEmpty(locale.getLanguage()))
            lang=locale.getLanguage();

        String deviceType=LayoutUtils.isTv(context) ? "tv" : "phone";


        // A JSONException is swallowed. The object is returned with only the keys that were put
        // before the failing one.
        try {
            requestData.put("user_id", userId);
            requestData.put("device_id", deviceId);
            requestData.put("device_api", Integer.toString(android.os.Build.VERSION.SDK_INT));
            requestData.put("version_name", AppInfoUtils.getVersionName());
            requestData.put("language", lang);
            requestData.put("timezone", timezone);
            requestData.put("device_type", deviceType);
            requestData.put("KEY_ACTIVATED_TYPE", isActivated);
            requestData.put("store", AppInfoUtils.getStore(context));
            requestData.put("isStoreVersion", AppInfoUtils.isStoreVersion(context));
            requestData.put("isPremium", BillingUtils.isPremium(context));
            requestData.put("isCoupon_active", PrefsHelper.getSettings(context).getCoupon().isActive());
            requestData.put("hideAds", AdsHelper.shouldBlockAds(context,"RequestDataHelper" ));
            requestData.put("appCount", AppCountModel.toJsonValue(PrefsHelper.getAppCount(context)));
            requestData.put("mainServer", PrefsHelper.getSettings(context).getServer().getMainServer());


            Logger.d("Dev_test: Networking: %s: TimeZone: %s , MAIN_SERVER = %s","RequestDataHelper",timezone,PrefsHelper.getSettings(context).getServer().getMainServer());

        } catch (JSONException ignored) {

        }
        return requestData;
    }

}
