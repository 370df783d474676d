/*
 * Holds the server endpoints, contact addresses and crash reporting login read from the settings
 * JSON, one String per JSON key of the same name. It sits inside SettingsModel and is read through
 * getters. The server URL is the only value that can be replaced after parsing. Any key absent
 * from the JSON leaves its getter returning null.
 */
package com.telnetia.app.models.data.settings;

public class ServerSettingsModel {
  private String admin_email;
  private String admin_email_paid;
  private String[] banned_apps;
  private String business_url;
  private String chat_http_url;
  private String crash_reporting_login;
  private String crash_reporting_password;
  private String crash_reporting_url;
  private String faqs_url;
  private String fgcode_url;
  private String file_server_url;
  private String legal_url;
  private String live_url;
  private String log_url;
  private String privacy_policy_url;
  private String redirect_url;
  private String server_url;
  private String smart_search_url;
  private String sport_server_url;
  private String support_email;
  private String tutorial_video;
  private String xmpp_ip;

  public String getXmppIp(){
     return xmpp_ip;
  }
  public String getFgcodeUrl() {
    return fgcode_url;
  }

  public String getRedirectUrl() {
    return redirect_url;
  }

  public String getTutorialVideo() {
    return tutorial_video;
  }


  public String getBusinessUrl() {
    return business_url;
  }
  public String getChatHttpUrl(){
    return chat_http_url;
  }
  public String getCrashReportingLogin() {
    return crash_reporting_login;
  }
  public String getCrashReportingPassword() {
    return crash_reporting_password;
  }
  public String getCrashReportingUrl() {
    return crash_reporting_url;
  }
  public String getFaqsUrl() {
    return faqs_url;
  }

  public String getLegalUrl() {
    return legal_url;
  }
  public String getFileServerUrl() {
    return file_server_url;
  }
  public String getLiveUrl() {
    return live_url;
  }
  public String getPrivacyPolicyUrl() {
    return privacy_policy_url;
  }
  public String getServerUrl() {
    return server_url;
  }
  /**
   * The change lives only in this object and reaches stored settings only if the enclosing
   * SettingsModel is serialized again.
   */
  public void setServerUrl(String serverUrl){
    this.server_url = serverUrl;
  }
  public String getSmartSearchUrl(){
    return smart_search_url;
  }
  public String getSportServerUrl(){
    return sport_server_url;
  }
  public String getLogUrl() {
    return log_url;
  }
  public String getAdminEmail(){
    return admin_email;
  }
  public String getAdminEmailPaid(){
    return admin_email_paid;
  }
  public String getSupportEmail(){
    return support_email;
  }
  /**
   * Returns the stored array itself, not a copy, so writing into it changes this model. It is null
   * when the JSON has no banned_apps key.
   */
  public String[] getBannedApps(){
    return banned_apps;
  }
}
