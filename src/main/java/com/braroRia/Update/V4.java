package com.braroRia.Update;

/**
 * Mutable holder for one update-check result, filled through setters. The version code and name
 * are kept as the strings read from JSON, and getVersionCodeAsLong converts the code when asked.
 * V3.parseJSON sets the app name, version code and name, message and download URL; package name
 * and showNotification keep their defaults of null and false there.
 */
public class V4 {
    private String appName;
    private String packageName;
    private String versionCode;
    private String versionName;
    private String updateMessage;
    private String downloadUrl;
    private boolean showNotification;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean getShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    @Override
    public String toString() {
        // Leaves out updateMessage and showNotification.
        return "UpdateResponse{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +

                ", downloadUrl='" + downloadUrl + '\'' +

                '}';
    }
    /**
     * Example: "42" gives 42; "4a" or a null code throws NumberFormatException and gives 0, so 0
     * cannot tell a bad code from a real zero.
     */
    public long getVersionCodeAsLong() {
        try {
            return Long.parseLong(versionCode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
