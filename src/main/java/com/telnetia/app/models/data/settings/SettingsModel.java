/*
 * Root of the settings JSON: it nests the ads, version, mod and server settings plus lists of main
 * servers and social links. Gson parses or writes the whole tree in one call, and the JSON keys
 * are the field names, such as adsModel or mainServerModelArraylist. A missing part makes its
 * getter return null, so callers must check before use.
 */
package com.telnetia.app.models.data.settings;

import com.google.gson.Gson;

import java.util.List;

public class SettingsModel {
  private AdsModel adsModel;
  private AppVersionModel appVersionModel;
  private ModModel modModel;
  private ServerSettingsModel serverSettingsModel;
  private List<MainServerModel> mainServerModelArraylist;
  private List<SocialModel> socialModelArraylist;
  private boolean fg_active;

    public static SettingsModel fromJson(String str){
        Gson jsonMapper = new Gson();
        return jsonMapper.fromJson(str,SettingsModel.class);
    }

    public static String toJson(SettingsModel settingsModel){
        return new Gson().toJson(settingsModel);
    }

    public AdsModel getAdsModel() {
    return adsModel;
  }

  public AppVersionModel getAppVersionModel() {
    return appVersionModel;
  }

  public List<MainServerModel> getMainServerModelArraylist() {
    return mainServerModelArraylist;
  }
  /**
   * Replaces the list reference itself, keeping the list passed in rather than a copy.
   */
  public void setMainServerModelArraylist(List<MainServerModel> mainServerModelArraylist){
    this.mainServerModelArraylist = mainServerModelArraylist;
  }
  public ModModel getModModel() {
    return modModel;
  }

  public ServerSettingsModel getServerSettingsModel() {
    return serverSettingsModel;
  }
  public void setServerSettingsModel(ServerSettingsModel serverSettingsModel){
    this.serverSettingsModel= serverSettingsModel;
  }
  public List<SocialModel> getSocialModelArraylist() {
    return socialModelArraylist;
  }

  public boolean isFgActive() {
    return fg_active;
  }
}
