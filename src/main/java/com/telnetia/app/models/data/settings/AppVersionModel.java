/*
 * Carries the app update settings from JSON: the current Android version, whether the update is
 * forced, a message in three languages and two update links. Field names are the JSON keys, so the
 * camelCase and snake_case keys are both expected exactly as written.
 */
package com.telnetia.app.models.data.settings;

public class AppVersionModel {
    private boolean forceUpdate;
    private String androidAppVersion;
    private String iosAppVersion;
    private String update_message;
    private String update_message_ar;
    private String update_message_fr;
    private String update_url;
    private String update_url_direct;
    private String app_version;

    public String getAndroidAppVersion() {
        return androidAppVersion;
    }

    public String getUpdateMessage() {
        return update_message;
    }

    public String getUpdateMessageAr() {
        return update_message_ar;
    }

    public String getUpdateMessageFr() {
        return update_message_fr;
    }
    public String getUpdateUrl(){
        return update_url;
    }
    public String getUpdateUrlDirect() {
        return update_url_direct;
    }
    public boolean isForceUpdate() {
        return forceUpdate;
    }

}
