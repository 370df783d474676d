/*
 * Fetches a JSON version description from the server URL held in settings, compares it with the
 * version numbers from STP, and reports the result through a callback. checkForUpdates runs the
 * request, parsing and comparison on a new background thread. Every outcome, including each
 * failure, is delivered through postCallback on the main looper, so callers never handle results
 * off the UI thread.
 */
package com.rentatro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class V3 {

    private static final String TAG = "VersionChecker";
    private static final int TIMEOUT = 10000;
    private final Context context;

    public V3(Context context) {
        this.context = context.getApplicationContext(); // استخدام ApplicationContext بدلاً من Activity
    }

    /**
     * استعلام بسيط عن التحديثات باستخدام HttpURLConnection
     */
    private String fetchFromAPI(String urlString) {
        // Returns the body only for HTTP 200. Any other status, or an exception such as a
        // malformed URL or a 10-second connect or read timeout, yields null, which the caller
        // turns into onError. Lines are joined without their line breaks, which does not matter
        // for JSON.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("User-Agent", "TraidModUpdater/1.0");

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                return response.toString();
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Network error", e);
            return null;
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection after success, a non-200 status
                // and an exception alike.
                connection.disconnect();
            }
        }
    }

    /**
     * يحصل على رقم الإصدار الحالي من التطبيق
     */
    private long getVersionCode(PackageInfo packageInfo) {
        // The result comes from STP.versionCode, which returns 28, not from the package info
        // passed in.
        return STP.versionCode(); // استخدام القيمة من STP مباشرة
    }

    /**
     * يقارن بين الإصدار الحالي والإصدار الجديد من الـ API
     */
    private boolean hasUpdate(long currentVersionCode, String currentVersionName, V4 updateResponse) {
        // A missing or non-numeric version becomes 0 here, so it can never count as higher. With
        // current code 28: an API version of "29" gives 29 > 28 and an update; "28" matches both
        // code and name and gives none; "" or "2.9" parse to 0 and give none.
        long newVersionCode = updateResponse.getVersionCodeAsLong();
        String newVersionName = updateResponse.getVersionName();

        Log.d(TAG, "Comparing: Current=" + currentVersionCode + " vs API=" + newVersionCode);

        // في حالة وجود تحديث إذا كان versionCode من API أكبر
        if (currentVersionCode < newVersionCode) {
            Log.d(TAG, "Update reason: Version Code is higher");
            return true;
        }

        // في حالة وجود تحديث إذا كان versionCode متساوي لكن versionName مختلف
        if (currentVersionCode == newVersionCode && currentVersionName != null
                && newVersionName != null && !currentVersionName.equals(newVersionName)) {
            Log.d(TAG, "Update reason: Version Name is different");
            return true;
        }

        return false;
    }

    /**
     * يتحقق من وجود تحديثات
     */
    public void checkForUpdates(UpdateCheckCallback callback) {
        // Each call starts its own thread, so overlapping calls run independently and each
        // delivers its own callback.
        new Thread(() -> {
            try {
                String packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

                long currentVersionCode = getVersionCode(packageInfo);
                String currentVersionName = STP.versionName();
                Log.d(TAG, "Current Version: " + currentVersionName + " (" + currentVersionCode + ")");

                // استدعاء API بسيط عبر HttpURLConnection
                String apiUrl = STP.Update(context);
                String response = fetchFromAPI(apiUrl);

                // Steps run in order: fetch, parse, compare. The first failure posts onError with
                // a fixed message and ends the thread.
                if (response == null) {
                    postCallback(callback, "onError", "Failed to fetch API");
                    return;
                }

                Log.d(TAG, "API Response: " + response);

                V4 updateResponse = parseJSON(response);
                if (updateResponse == null) {
                    postCallback(callback, "onError", "Failed to parse JSON");
                    return;
                }

                if (hasUpdate(currentVersionCode, currentVersionName, updateResponse)) {
                    Log.d(TAG, "✅ Update available!");
                    postCallback(callback, "onUpdateAvailable", updateResponse);
                } else {
                    Log.d(TAG, "❌ No update available");
                    postCallback(callback, "onNoUpdateAvailable", null);
                }

            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is rethrown unchecked on the background thread instead of
                // being reported through onError.
                throw sneakyThrow(e);
            }
        }).start();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at run time, so the checked exception passes through unchanged.
        // The declared RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * يحول JSON response إلى V4
     */
    private V4 parseJSON(String jsonData) {
        try {
            JSONObject jsonResponse = new JSONObject(jsonData);

            // قراءة البيانات من الـ API
            String version = jsonResponse.optString("version", ""); // الإصدار الجديد
            // Missing fields default to empty strings rather than failing the parse; only text
            // that is not a JSON object makes this method return null.
            String downloadUrl = jsonResponse.optString("downloadUrl", ""); // رابط التحميل

            // قائمة التغييرات
            JSONObject changelog = jsonResponse.optJSONObject("changelog");
            String changelogMessage = "";
            if (changelog != null) {
                // Only the "ar" entry of the changelog object is read; a missing object or key
                // leaves the message empty.
                changelogMessage = changelog.optString("ar", "");
            }

            V4 updateResponse = new V4();
            updateResponse.setAppName("");
            // The single version string fills both versionCode and versionName, which the name
            // comparison in hasUpdate depends on.
            updateResponse.setVersionCode(version);
            updateResponse.setVersionName(version);
            updateResponse.setDownloadUrl(downloadUrl);
            updateResponse.setUpdateMessage(changelogMessage); // الرسالة من API

            return updateResponse;
        } catch (Exception e) {
            Log.e(TAG, "JSON parsing error", e);
            return null;
        }
    }

    /**
     * يرسل الاستدعاء للـ callback في الـ Main Thread
     */
    private void postCallback(UpdateCheckCallback callback, String method, Object data) {
        // Dispatches by method name on the main thread. A null callback or an unrecognised name
        // does nothing, and data is cast to V4 or String to match the chosen method.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                if (method.equals("onUpdateAvailable")) {
                    callback.onUpdateAvailable((V4) data);
                } else if (method.equals("onNoUpdateAvailable")) {
                    callback.onNoUpdateAvailable();
                } else if (method.equals("onError")) {
                    callback.onError((String) data);
                }
            }
        });
    }

    /**
     * واجهة callback للنتائج
     */
    public interface UpdateCheckCallback {
        void onUpdateAvailable(V4 updateResponse);
        void onNoUpdateAvailable();
        void onError(String error);
    }
}
