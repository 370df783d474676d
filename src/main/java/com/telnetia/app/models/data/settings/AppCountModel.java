/*
 * Keeps four usage counters in preferences through PrefsStore: app runs, and ads loaded, shown and
 * failed. Each static increment method loads the current model, adds one to a single counter and
 * saves the whole model back, so the other three counters are rewritten unchanged. fromJson and
 * toJson give the JSON form of the same object.
 */
package com.telnetia.app.models.data.settings;

import android.content.Context;

import com.google.gson.Gson;

import app.util.PrefsStore;

public class AppCountModel {
    private int adsFailed;
    private int adsLoaded;
    private int adsShowed;
    private int runCount;

    /**
     * Arguments come in the order run count, loaded, showed, failed, which differs from the field
     * order, so mixing them up swaps counters without any error.
     */
    public AppCountModel(int runCount, int adsLoaded, int adsShowed, int adsFailed){
        this.runCount = runCount;
        this.adsLoaded = adsLoaded;
        this.adsShowed = adsShowed;
        this.adsFailed = adsFailed;
    }

    /**
     * Load, change and save must stay in this order, because saving before the setter would store
     * the old value. For example, a stored count of 4 is read, set to 5, and 5 is saved.
     * getAppCount must not return null, or the getter call throws.
     */
    public static void incrementAdsFailed(Context context){
        AppCountModel appCountModel = PrefsStore.getAppCount(context);
        appCountModel.setAdsFailed(appCountModel.getAdsFailed()+1);
        PrefsStore.saveAppCount(context,appCountModel);
    }

    public static void incrementAdsLoaded(Context context){
        AppCountModel appCountModel = PrefsStore.getAppCount(context);
        appCountModel.setAdsLoaded(appCountModel.getAdsLoaded()+1);
        PrefsStore.saveAppCount(context,appCountModel);

    }
    public static void incrementAdsShowed(Context context){
        AppCountModel appCountModel = PrefsStore.getAppCount(context);
        appCountModel.setAdsShowed(appCountModel.getAdsShowed()+1);
        PrefsStore.saveAppCount(context,appCountModel);
    }
    public static void incrementRunCount(Context context){
        AppCountModel appCountModel = PrefsStore.getAppCount(context);
        appCountModel.setRunCount(appCountModel.getRunCount()+1);
        PrefsStore.saveAppCount(context,appCountModel);
    }

    /**
     * Builds a fresh Gson per call and returns whatever it produces for the string.
     */
    public static AppCountModel fromJson(String str){
        Gson jsonMapper = new Gson();
        return jsonMapper.fromJson(str,AppCountModel.class);
    }

    public static String toJson(AppCountModel appCountModel){
        return new Gson().toJson(appCountModel);
    }
    public int getAdsFailed() {
        return adsFailed;
    }

    public void setAdsFailed(int adsFailed) {
        this.adsFailed = adsFailed;
    }

    public int getAdsLoaded() {
        return adsLoaded;
    }

    public void setAdsLoaded(int adsLoaded) {
        this.adsLoaded = adsLoaded;
    }

    public int getAdsShowed() {
        return adsShowed;
    }

    public void setAdsShowed(int adsShowed) {
        this.adsShowed = adsShowed;
    }

    public int getRunCount() {
        return runCount;
    }

    public void setRunCount(int runCount) {
        this.runCount = runCount;
    }


}
