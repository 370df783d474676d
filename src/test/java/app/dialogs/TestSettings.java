/*
 * Writes a settings JSON into PrefsStore for tests. It starts from the bundled default_settings
 * resource and points its server URLs at one base. It then merges in a fragment given as JSON
 * members without the outer braces.
 */
package app.dialogs;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnetia.app.R;

import java.io.InputStreamReader;
import java.util.Map;

import app.util.PrefsStore;

/** Test data: the shipped default settings with every server URL at base and the given parts merged in. */
public final class TestSettings {

    public static void save(Context context, String base, String parts) {
        JsonObject settings = JsonParser.parseReader(new InputStreamReader(context.getResources().openRawResource(R.raw.default_settings))).getAsJsonObject();
        JsonObject servers = settings.getAsJsonObject("serverSettingsModel");
        for (String key : servers.keySet()) {
            // Only keys ending in "_url" are replaced; other server settings keep their default
            // values.
            if (key.endsWith("_url")) {
                servers.addProperty(key, base);
            }
        }
        // The caller passes members such as "fg_active":true; wrapping them in braces makes an
        // object, and an empty string yields {}, which leaves the defaults unchanged.
        JsonObject extra = JsonParser.parseString("{" + parts + "}").getAsJsonObject();
        for (String key : extra.keySet()) {
            // The merge goes one level deep. For "adsModel":{"coupon_available":true} only that
            // member is set, and the other adsModel defaults stay. A non-object value, or a key
            // absent from the defaults, replaces or adds the whole entry.
            if (settings.has(key) && settings.get(key).isJsonObject() && extra.get(key).isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : extra.getAsJsonObject(key).entrySet()) {
                    settings.getAsJsonObject(key).add(entry.getKey(), entry.getValue());
                }
            } else {
                settings.add(key, extra.get(key));
            }
        }
        PrefsStore.saveSettings(context, settings.toString());
    }
}
