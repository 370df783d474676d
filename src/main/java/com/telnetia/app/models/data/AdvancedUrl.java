/*
 * Holds a stream address with a user agent, an SSL flag and HTTP headers, and is stored as a Gson
 * JSON string. build creates a new entry with a referer header. applyAgentAndSsl parses stored
 * JSON, changes the agent and SSL flag, and writes JSON back. Gson maps the fields by name, so
 * renaming a field changes the JSON keys.
 */
package com.telnetia.app.models.data;

import app.log.AppLog;

import app.util.StringUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class AdvancedUrl {
    private String url;
    private String acceptSSL;
    private String agent;

    private HashMap<String, String> headers;

    /**
     * A parse failure is logged and gives an empty instance; null input makes Gson return null,
     * which callers such as applyAgentAndSsl check for.
     */
    public static AdvancedUrl fromJson(String json) {

        try {
            Gson parser = new Gson();
            return parser.fromJson(json, AdvancedUrl.class);

        } catch (Exception e) {
            AppLog.info("Dev_test: AdvancedUrl: convertToModel: Exception = %s", e.getMessage());

            return new AdvancedUrl();
        }
    }

    public static String toJson(AdvancedUrl advancedUrl) {
        Gson parser = new Gson();
        return parser.toJson(advancedUrl);

    }

    public static String build(String url, String agent, String SSL, String referer) {
        AdvancedUrl advancedUrl = new AdvancedUrl();
        advancedUrl.setUrl(url);
        advancedUrl.setAgent(agent);
        advancedUrl.setAcceptSSL(SSL);

        HashMap<String, String> headers = new HashMap<>();
        // The header key is the lowercase "referer"; a null referer is still stored, because
        // HashMap allows null values.
        headers.put("referer", referer);
        advancedUrl.setHeaders(headers);

        return AdvancedUrl.toJson(advancedUrl);
    }

    public static String applyAgentAndSsl(String jsonUrl, String agent, boolean ssl) {
        AdvancedUrl advancedUrl = AdvancedUrl.fromJson(jsonUrl);
        if (advancedUrl == null) {
            advancedUrl = new AdvancedUrl();
        }

        // The agent is replaced only when the new agent is not blank and not "shai", and the
        // stored agent is exactly "shai". Example: stored "shai" with agent "X" becomes "X";
        // stored "Y" stays "Y" whatever agent is given.
        if (!StringUtils.isBlank(agent) && !agent.equals("shai")) {
            if (!StringUtils.isBlank(advancedUrl.getAgent()) && advancedUrl.getAgent().equals("shai")) {
                advancedUrl.setAgent(agent);
            }
        }

        // The SSL flag is always overwritten, as the string "1" or "0", whatever was stored.
        if (ssl) {
            advancedUrl.setAcceptSSL("1");
        } else {
            advancedUrl.setAcceptSSL("0");
        }

        return AdvancedUrl.toJson(advancedUrl);
    }


    // ----------------------------------------------------------------------------------------
    // accessors
    // ----------------------------------------------------------------------------------------


    public String getAgent() {
        return agent;
    }

    public void setAcceptSSL(String acceptSSL) {
        this.acceptSSL = acceptSSL;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
