/*
 * Holds one update description as plain strings, filled by V3.parseJSON and read by V3 and
 * UpdateManager. The version code is kept as received text and converted to a number only on
 * demand.
 */
package com.rentatro;

public class V4 {
    private String appName;
    private String packageName;
    /**
     * Stored as text; getVersionCodeAsLong performs the numeric conversion each time it is called.
     */
    private String versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateMessage; // حقل لحفظ رسالة التحديث من API

    public String getAppName() {
        return appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getVersionCode() {
        return versionCode;
    }

    /**
     * Returns 0 for null, empty or non-numeric text such as "1.2", because Long.parseLong throws
     * NumberFormatException for all of these; "29" gives 29.
     */
    public long getVersionCodeAsLong() {
        try {
            return Long.parseLong(versionCode);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // The update message is left out of this text form.
        return "UpdateResponse{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
