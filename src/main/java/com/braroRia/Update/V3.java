/*
 * Checks a remote JSON endpoint for a newer build and reports the result through
 * UpdateCheckCallback. checkForUpdates runs on a new background thread: it reads the endpoint from
 * Utils.Update, fetches it with fetchFromAPI, turns the body into a V4 with parseJSON, and
 * compares that with the local build numbers in hasUpdate. A failed fetch, a failed parse, an
 * update or no update each end in one postCallback call, which runs the matching callback on the
 * main thread.
 */
package com.braroRia.Update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braroRia.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class V3 {
    private static final String TAG = "VersionChecker";
    /**
     * Applied separately to connecting and to reading, so each phase can wait 10 seconds before
     * failing.
     */
    private static final int TIMEOUT = 10000; // 10 ثواني

    public interface UpdateCheckCallback {
        void onUpdateAvailable(V4 updateInfo);
        void onNoUpdateAvailable();
        void onError(String error);
    }

    // Context كعضو في الكلاس
    private final Context context;

    public V3(Context context) {
        this.context = context.getApplicationContext();
    }

    public void checkForUpdates(final UpdateCheckCallback callback) {
        // Network I/O may not run on the main thread, so every call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String packageName = context.getPackageName();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

                    long currentVersionCode = getVersionCode(packageInfo);
                    String currentVersionName = Utils.versionName();

                    Log.d(TAG, "Current Version: " + currentVersionName + " (" + currentVersionCode + ")");

                    String apiUrl = Utils.Update(context);
                    String response = fetchFromAPI(apiUrl);

                    if (response == null) {
                        postCallback(callback, "onError", "Failed to fetch API");
                        return;
                    }

                    Log.d(TAG, "API Response: " + response);

                    V4 updateInfo = parseJSON(response);

                    if (updateInfo == null) {
                        postCallback(callback, "onError", "Failed to parse JSON");
                        return;
                    }

                    boolean hasUpdate = hasUpdate(
                            currentVersionCode,
                            currentVersionName,
                            updateInfo
                    );

                    if (hasUpdate) {
                        Log.d(TAG, "✅ Update available!");
                        postCallback(callback, "onUpdateAvailable", updateInfo);
                    } else {
                        Log.d(TAG, "❌ No update available");
                        postCallback(callback, "onNoUpdateAvailable", null);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // Rethrown unchecked on the worker thread; no callback is posted in this case.
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    private String fetchFromAPI(String urlString) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("User-Agent", "TraidModUpdater/1.0");

            // Only HTTP 200 yields a body. Any other status, or any exception such as a timeout or
            // malformed URL, returns null, which the caller reports as onError.
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream())
                );

                StringBuilder response = new StringBuilder();
                String line;

                // readLine drops line breaks; the joined text still parses, because JSON uses line
                // breaks only as whitespace.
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
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The PackageInfo argument is not read; the value is Utils.buildNo1(), the same number
     * hasUpdate compares against.
     */
    private long getVersionCode(PackageInfo packageInfo) {
        return Utils.buildNo1();
    }

    /**
     * Compares the remote pair (ver1, ver2) with the local pair (Utils.buildNo1(),
     * Utils.buildNo2()): ver1 decides unless the two are equal, and then ver2 breaks the tie.
     * Example with local 5/3: remote "5"/"4" gives true, "4"/"9" gives false, "6"/"0" gives true.
     * The currentCode and currentName arguments are not used. Non-numeric text throws and gives
     * false, so the caller sees onNoUpdateAvailable, not onError.
     */
    private boolean hasUpdate(long currentCode, String currentName, V4 updateInfo) {
        try {

            int newCode = Integer.parseInt(updateInfo.getVersionCode());
            int newName =  Integer.parseInt(updateInfo.getVersionName());

            int buildNo1 = Utils.buildNo1();

            // ver1 أعلى → تحديث
            if (newCode > buildNo1) {
                Log.d(TAG, "Update reason: ver1 is higher");
                return true;
            }

            // ver1 متساوي وver2 أعلى → تحديث
            if (newCode == buildNo1 && newName > Utils.buildNo2()) {
                Log.d(TAG, "Update reason: ver1 is equal, but ver2 is higher");
                return true;
            }

            // لا يوجد تحديث
            return false;

        } catch (Exception e) {
            return  false;
        }
    }

    private V4 parseJSON(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);

            // optString supplies defaults for missing keys; only a body that is not a JSON object
            // makes this return null. ver1 is stored as the version code, ver2 as the name, ver3
            // as the message and dli as the download URL.
            String versionCode = json.optString("ver1", "");
            String versionName = json.optString("ver2", "");
            String updateMessage = json.optString("ver3", "");
            String downloadUrl = json.optString("dli", "");


            // إنشاء كائن V4
            V4 updateInfo = new V4();
            updateInfo.setAppName("");
            updateInfo.setVersionCode(versionCode);
            updateInfo.setVersionName(versionName);
            updateInfo.setUpdateMessage(updateMessage);
            updateInfo.setDownloadUrl(downloadUrl);

            return updateInfo;

        } catch (Exception e) {
            Log.e(TAG, "JSON parsing error", e);
            return null;
        }
    }

    /**
     * Each call posts to a new Handler on the main looper, so callbacks run on the UI thread. The
     * method string selects the callback; an unknown name or a null callback runs nothing.
     */
    private void postCallback(final UpdateCheckCallback callback, final String method, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (method.equals("onUpdateAvailable")) {
                        callback.onUpdateAvailable((V4) data);
                    } else if (method.equals("onNoUpdateAvailable")) {
                        callback.onNoUpdateAvailable();
                    } else if (method.equals("onError")) {
                        callback.onError((String) data);
                    }
                }
            }
        });
    }
}
