/*
 * Holds one set of connection settings (a URL, an agent string and two flags) and turns it into
 * JSON text and back with Gson, so the settings can be stored as a string and rebuilt later.
 */
package com.telnetia.app.M3uPlayer.model;

import com.google.gson.Gson;

public class XtreamModel {
    private String url;
    private String agent;
    private boolean autoRefresh;
    private boolean acceptSSL;

    public XtreamModel(){
    }

    /**
     * Each call builds a new Gson; no mapper is shared between calls.
     */
    public static XtreamModel fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, XtreamModel.class);
    }

    public static String toJson(XtreamModel m3uModel) {
        return new Gson().toJson(m3uModel);
    }

    public String getAgent() {
        return agent;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAcceptSSL() {
        return acceptSSL;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAcceptSSL(boolean acceptSSL) {
        this.acceptSSL = acceptSSL;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Sets all four fields at once. The url field has no setter, so outside Gson this constructor
     * is the only way to give it a value; the no-argument constructor leaves both strings null and
     * both flags false.
     */
    public XtreamModel(String url, String agent, boolean autoRefresh, boolean acceptSSL) {
        this.url = url;
        this.agent = agent;
        this.autoRefresh = autoRefresh;
        this.acceptSSL = acceptSSL;
    }
}
