/*
 * Holds the user's local settings as one object saved through Gson JSON. createDefault builds the
 * default settings and returns them already serialized, so callers read them back with fromJson.
 * The object nests a LiveModel, which Gson serializes inline. getForwardRewindSpeed falls back to
 * "15" when the stored value is missing, so older JSON still works.
 */
package com.telnetia.app.models.data;

import com.telnetia.app.R;

import com.google.gson.Gson;

import java.util.Locale;

import app.util.AppConstants;

public class LocalSettingsModel {
    private boolean normalNotification;
    private boolean messageNotification;

    private String videoQuality;

    private String forwardRewindSpeed;
    private boolean autoServerCheck;

    private String background;
    private String channelsView;
    private String language;

    /**
     * Holds a view id from R.id, with R.id.tv as the default.
     */
    private int selectedDrawerItem;
    private LiveModel liveModel;


    // ----------------------------------------------------------------------------------------
    // basic
    // ----------------------------------------------------------------------------------------


    public static LocalSettingsModel fromJson(String json) {
        Gson parser = new Gson();
        return parser.fromJson(json, LocalSettingsModel.class);
    }

    public static String toJson(LocalSettingsModel settings) {
        Gson parser = new Gson();
        return parser.toJson(settings);

    }

    /**
     * Returns a JSON string, not an object. Gson leaves out null fields by default, so liveModel
     * does not appear in the output.
     */
    public static String createDefault() {

        LocalSettingsModel settings = new LocalSettingsModel();

        settings.normalNotification = true;
        settings.messageNotification = true;

        settings.videoQuality = AppConstants.qualityAuto;

        settings.autoServerCheck = true;

        // Seek step kept as a string; the same "15" is the fallback in getForwardRewindSpeed.
        settings.forwardRewindSpeed = "15";

        settings.background = "";
        // Takes the device locale's language when the defaults are created; it does not change
        // later if the device locale changes.
        settings.language = Locale.getDefault().getLanguage();

        settings.channelsView = "grid";
        settings.selectedDrawerItem = R.id.tv;
        settings.liveModel = null;

        return LocalSettingsModel.toJson(settings);

    }


    // ----------------------------------------------------------------------------------------
    // accessors
    // ----------------------------------------------------------------------------------------


    public String getBackground() {
        return background;
    }

    public String getChannelsView() {
        return channelsView;
    }

    public String getForwardRewindSpeed() {
        // A null or empty value, for example JSON saved without this key, returns "15" instead of
        // being left unset.
        if (this.forwardRewindSpeed == null || this.forwardRewindSpeed.equals(""))
            return "15";
        else
            return this.forwardRewindSpeed;

    }

    public LiveModel getLiveModel() {
        return liveModel;
    }

    public int getSelectedDrawerItem() {
        return selectedDrawerItem;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public boolean isAutoServerCheck() {
        return autoServerCheck;
    }

    public boolean isMessageNotification() {
        return messageNotification;
    }

    public boolean isNormalNotification() {
        return normalNotification;
    }


    public void setAutoServerCheck(boolean autoServerCheck) {
        this.autoServerCheck = autoServerCheck;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setChannelsView(String channelsView) {
        this.channelsView = channelsView;
    }

    public void setForwardRewindSpeed(String forwardRewindSpeed) {
        this.forwardRewindSpeed = forwardRewindSpeed;
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    public void setMessageNotification(boolean messageNotification) {
        this.messageNotification = messageNotification;
    }

    public void setNormalNotification(boolean normalNotification) {
        this.normalNotification = normalNotification;
    }

    public void setSelectedDrawerItem(int selectedDrawerItem) {
        this.selectedDrawerItem = selectedDrawerItem;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }
}
