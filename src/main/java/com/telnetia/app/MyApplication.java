/*
 * Sets up process-wide services and shares a few static fields with the rest of the app.
 * attachBaseContext turns on ACRA crash reporting from stored server settings; onCreate then
 * starts Firebase, records the orientation, registers on the default EventBus and fills userAgent
 * and apiKey from PrefsStore. Afterwards RefreshSettings events reload apiKey and ToastMessage
 * events show a short toast.
 */
package com.telnetia.app;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.telnetia.app.models.data.settings.ServerSettingsModel;
import com.telnetia.app.models.data.settings.SettingsModel;
import com.telnetia.app.models.event.RefreshSettings;
import com.telnetia.app.models.event.ToastMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import base.BaseApplication;

import app.util.PrefsStore;
import app.util.StringUtils;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.greenrobot.eventbus.ThreadMode;


public class MyApplication extends BaseApplication {

    /**
     * Holds the stored file server URL, set in onCreate and on RefreshSettings; it stays empty
     * when none is stored.
     */
    static public String apiKey = "";
    /**
     * Set to PrefsStore's activated type when one exists.
     */
    static public String userAgent = "";
    static public String sessionId;
    static public boolean enabled = true;
    /** True while the player offers picture-in-picture (set where its PiP button is wired). */
    static public boolean pipEnabled;

    /**
     * Captured once in onCreate; onConfigurationChanged does not update it.
     */
    static public int orientation;

    static public boolean tvTopicsLoaded;
    static public boolean initialized;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so reporting covers crashes during the rest of startup.
        if(base != null && PrefsStore.getSettings(base) != null) {
            SettingsModel settings = PrefsStore.getSettings(base);
            if (settings.getServerSettingsModel() != null) {
                ServerSettingsModel serverSettingsModel = settings.getServerSettingsModel();
                // crash reports are only sent when the server supplies url, login and password
                if (!StringUtils.isBlank(serverSettingsModel.getCrashReportingUrl()) && !StringUtils.isBlank(serverSettingsModel.getCrashReportingLogin()) && !StringUtils.isBlank(serverSettingsModel.getCrashReportingPassword())) {
                    // Reports are sent as compressed JSON by POST with basic auth, and reports
                    // that time out are dropped.
                    ACRA.init(this, new CoreConfigurationBuilder()
                            .withBuildConfigClass(BuildConfig.class)
                            .withReportFormat(StringFormat.JSON)
                            .withPluginConfigurations(new HttpSenderConfigurationBuilder()
                                    .withUri(serverSettingsModel.getCrashReportingUrl())
                                    .withBasicAuthLogin(serverSettingsModel.getCrashReportingLogin())
                                    .withBasicAuthPassword(serverSettingsModel.getCrashReportingPassword())
                                    .withHttpMethod(HttpSender.Method.POST)
                                    .withCompress(true)
                                    .withDropReportsOnTimeout(true)
                                    .build())
                    );
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // Firebase is set up from the values in res (google_app_id, google_api_key, project_id, gcm_defaultSenderId).
        FirebaseApp.initializeApp(this);

        orientation = getResources().getConfiguration().orientation;

        // Lets both @Subscribe methods receive events posted through EventBus.getDefault(); there
        // is no matching unregister.
        EventBus.getDefault().register(this);

        String type = PrefsStore.getActivatedType(getApplicationContext());

        if(type != null) {
            userAgent = type;
        }

        // apiKey changes only when settings, server settings and a non-null file server URL are
        // all stored.
        if(PrefsStore.getSettings(getApplicationContext()) != null && PrefsStore.getSettings(getApplicationContext()).getServerSettingsModel() != null && PrefsStore.getSettings(getApplicationContext()).getServerSettingsModel().getFileServerUrl() != null) {
            apiKey = PrefsStore.getSettings(getApplicationContext()).getServerSettingsModel().getFileServerUrl();
        }
    }

    /**
     * Runs on the posting thread and expects stored settings and server settings; apiKey takes the
     * URL even when it is null.
     */
    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        apiKey = PrefsStore.getSettings(getApplicationContext()).getServerSettingsModel().getFileServerUrl();
    }

    /**
     * MAIN_ORDERED queues the toast on the main thread even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(ToastMessage event) {
        Toast.makeText(getApplicationContext(), event.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
