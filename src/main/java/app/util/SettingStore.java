/*
 * Sends a named setting and its value to the server through a LogAppRequest built with the same
 * field name.
 */
package app.util;

import android.content.Context;

import app.network2.LogAppRequest;

public class SettingStore {

    public static void saveSetting(Context context, String field, String value) {
        LogAppRequest logAppRequest = new LogAppRequest(context, field);
        logAppRequest.logApp(field, value);
    }
}
