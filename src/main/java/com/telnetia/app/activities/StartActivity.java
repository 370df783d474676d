/*
 * Launch screen that prepares stored state and then sends the user on. onCreate sets the
 * lock-screen window flags, records the static instance and calls setupSession. setupSession
 * unchecks the saved main servers; on first launch it also resets settings, sets TV defaults and
 * creates a placeholder user. A chain of checks then runs: old app versions on first launch only,
 * then banned apps, then proceedToNextScreen. Each check either shows a dialog and stops there or
 * moves on to the next step. onActivityResult resumes the chain when an (un)install result returns
 * under request code 12 or 13. proceedToNextScreen fetches settings, prepares ads and push topics,
 * and then picks an update dialog, the home screen, an auth dialog or the intro.
 */
package com.telnetia.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.settings.AppCountModel;
import com.telnetia.app.models.data.settings.MainServerModel;
import com.telnetia.app.models.data.settings.SettingsModel;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import app.ads.AdManager;

import app.dialogs2.PromoDialogs;

import app.dialogs.AuthDialogFragment;

import app.log.AppLog;

import app.network2.SettingsRequest;

import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;

import app.util.AppConstants;
import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.NavigationHelper;
import app.util.PrefsStore;
import app.util.RegistrationState;
import app.util.StringUtils;

public class StartActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy; getInstance returns null outside that span.
     */
    private static StartActivity instance;

    /**
     * Walks the banned package names in the stored server settings. The first installed one gets a
     * dialog and stops the chain, and later matches are not reported. If none is installed, the
     * flow continues to proceedToNextScreen.
     */
    private void checkBannedApps() {


        AppLog.info("kora_test: Start :checkBannedApps: ");
        boolean found = false;
        for (String packageName : PrefsStore.getSettings(getApplicationContext()).getServerSettingsModel().getBannedApps()) {

            if (NavigationHelper.isPackageInstalled(this, packageName)) {
                AppLog.info("kora_test: Start :getBanned_apps found: %s", packageName);

                PromoDialogs.showBannedAppsDialog(this, packageName, getSupportFragmentManager());
                found = true;
                break;
            }
        }

        if (!found) {
            proceedToNextScreen();
        }
    }

    /**
     * Clears the checked flag on every saved main server and writes the settings back as JSON, so
     * each start begins with no server marked.
     */
    private void setupSession() {

        SettingsModel model = PrefsStore.getSettings(getApplicationContext());
        if (model != null) {
            List<MainServerModel> mainServerModels = model.getMainServerModelArraylist();
            if (mainServerModels != null) {

                for (int i = 0; i < mainServerModels.size(); i++) {
                    mainServerModels.get(i).setChecked(false);
                }

                model.setMainServerModelArraylist(mainServerModels);
                PrefsStore.saveSettings(getApplicationContext(), SettingsModel.toJson(model));
            }
        }
        // On first launch the "settings" entry is removed from the prefs file, and TV devices get
        // normal notifications turned off. The first-launch flag is set before the checks run, so
        // later starts take the else branch straight to the banned-app check.
        if (PrefsStore.isFirstLaunch(getApplicationContext())) {
            SharedPreferences sharedPreferences = getSharedPreferences(PrefsStore.PREFS_NAME, MODE_PRIVATE);
            sharedPreferences.edit().remove("settings").apply();
            if (AppHelper.isTvDevice(getApplicationContext())) {
                LocalSettingsModel LocalSettingsModel = PrefsStore.getLocalSettings(getApplicationContext());
                LocalSettingsModel.setNormalNotification(false);
                PrefsStore.saveLocalSettings(getApplicationContext(), LocalSettingsModel);
            }

            PrefsStore.setFirstLaunchDone(getApplicationContext());
            checkInstalledApps();
            if (PrefManager.getUserInfo(getApplicationContext()) == null || StringUtils.isBlank(PrefManager.getUserInfo(getApplicationContext()).getId())) {
                String random = ChatUtils.generateRandomSuffix();
                String chatId = random + "@notloggedin.com";
                MyInfoModel userInfo = new MyInfoModel(ChatUtils.toChatId(chatId), chatId, random, random, "", "", "");
                PrefManager.setUserInfo(getApplicationContext(), userInfo);
            }
        } else {
            checkBannedApps();
        }
    }

    /**
     * Looks for the first installed package from AppConstants.packageNames and shows the
     * old-versions dialog for it, stopping there; if none is found, the banned-app check runs
     * next.
     */
    private void checkInstalledApps() {
        boolean isAppsFound = false;
        for (String packageName : AppConstants.packageNames) {
            if (NavigationHelper.isPackageInstalled(this, packageName)) {
                PromoDialogs.showOldVersionsDialog(this, packageName, getSupportFragmentManager());
                isAppsFound = true;
                break;
            }
        }

        if (!isAppsFound) {
            checkBannedApps();
        }
    }

    public static StartActivity getInstance() {
        return instance;
    }

    /**
     * Extras from the launching intent are forwarded only when it carries a message, LIVE_MODEL or
     * tab value. The launching intent's extras, action, data and flags are then cleared, so it no
     * longer carries them. This screen finishes after starting the target.
     */
    private void openActivity(Class activityClass) {
        Bundle bundle = getIntent().getExtras();

        Intent intent = new Intent(getApplicationContext(), activityClass);
        if (!ChatUtils.isBlank(getIntent().getStringExtra("message")) || !StringUtils.isBlank(getIntent().getStringExtra("LIVE_MODEL"))
                || !StringUtils.isBlank(getIntent().getStringExtra("tab"))
        ) {
            AppLog.info("kora_test: Start: testt: Intent LIVE_MODEL Extra: %s  %n Intent KEY_MESSAGE Extra: %s  %n Intent KEY_TAB Extra: %s  %n", getIntent().getStringExtra("LIVE_MODEL"), getIntent().getStringExtra("message"),
                    getIntent().getStringExtra("tab"));

            // The bundle was taken before replaceExtras runs, so the forwarded copy still holds
            // the original extras.
            intent.putExtras(bundle);
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Shows this screen over the lock screen and turns the screen on.
     */
    private void applyWindowFlags() {
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * True only when the installed version string differs from the stored Android version and the
     * stored force flag is set. A version that differs in either direction counts. Any exception,
     * such as missing settings, results in false.
     */
    private boolean isUpdateRequired() {
        boolean update = false;
        try {
            if (!DeviceInfo.getAppVersion(getApplicationContext()).equals(PrefsStore.getSettings(getApplicationContext()).getAppVersionModel().getAndroidAppVersion())) {

                if (PrefsStore.getSettings(getApplicationContext()).getAppVersionModel().isForceUpdate()) {
                    update = true;
                }
            }
        } catch (Throwable ex) {
            AppLog.info("kora_test: Start :checkUpdate: error = %s", ex.getMessage());
        }
        return update;
    }

    /**
     * Subscribes every device to two fixed topics, plus one bucket topic derived from the device
     * id when that id is neither blank nor "empty".
     */
    private void subscribeToTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("Global_Topic");
        FirebaseMessaging.getInstance().subscribeToTopic("FG_Topic");
        String deviceId = PrefManager.getDeviceId(getApplicationContext());
        if (!StringUtils.isBlank(deviceId) && !deviceId.equals("empty")) {
            FirebaseMessaging.getInstance().subscribeToTopic(getTopicForUser(deviceId));
        }
    }


    /**
     * Hashes the id's bytes (default charset) with MD5, reads the digest as a non-negative
     * BigInteger and takes the remainder modulo 20. A remainder of 7 gives "topic_7", and the same
     * id always lands in the same bucket. If MD5 is unavailable, "topic_1" is used.
     */
    public static String getTopicForUser(String userId) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(userId.getBytes());
            BigInteger bigInt = new BigInteger(1, hash);
            int mod = bigInt.mod(BigInteger.valueOf(20)).intValue(); // Generate topic index from 0 to 19
            AppLog.info("kora_test: Start :assignUserToTopic: topic: %s", mod);
            return "topic_" + (mod);
        } catch (NoSuchAlgorithmException e) {
            AppLog.info("kora_test: Start :assignUserToTopic: error: %s", e.getMessage());
            return "topic_1";
        }
    }

    /**
     * Each call increments the run count, starts a settings fetch, sets up the interstitial and
     * subscribes to topics before routing. The update decision reads the settings currently
     * stored.
     */
    public void proceedToNextScreen() {

        AppCountModel.incrementRunCount(getApplicationContext());
        new SettingsRequest(getApplicationContext(), SettingsRequest.getClassName()).fetchSettings();

        AdManager.setupInterstitial(this);
        subscribeToTopics();


        if (isUpdateRequired()) {
            PromoDialogs.showUpdateDialog(this, getSupportFragmentManager());
        } else if (PrefsStore.isActivated(getApplicationContext())) {
            if (!MyApplication.userAgent.equals("FG")) {
                openActivity(HomeActivity.class);
            } else {

                if (!RegistrationState.isLoginAllowed(getApplicationContext())) {
                    if (RegistrationState.isRegistrationRequired(getApplicationContext())) {
                        AuthDialogFragment.newInstance(getApplicationContext(), false, false).show(getSupportFragmentManager(), getClass().getSimpleName());
                    } else {
                        openActivity(HomeActivity.class);
                    }
                } else {
                    ConnectXmpp.connect(getApplicationContext());
                    openActivity(HomeActivity.class);
                }
            }
        } else {
            NavigationHelper.openIntro(this, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                AppLog.info("kora_test: Start :onActivityResult: user accepted the (un)install");
                checkInstalledApps();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppLog.info("kora_test: Start :onActivityResult: user canceled the (un)install");
                checkBannedApps();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                AppLog.info("kora_test: Start :onActivityResult: failed to (un)install");
                checkBannedApps();
            } else {
                checkBannedApps();
            }
        } else if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                AppLog.info("kora_test: Start :onActivityResult: user accepted the (un)install");
                checkBannedApps();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppLog.info("kora_test: Start :onActivityResult: user canceled the (un)install");
                checkBannedApps();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                AppLog.info("kora_test: Start :onActivityResult: failed to (un)install");
                checkBannedApps();
            } else {
                checkBannedApps();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are added before the content view is set. The static instance is recorded
        // before setupSession starts the check chain, so getInstance returns this activity while
        // the chain runs.
        applyWindowFlags();
        setContentView(R.layout.activity_start);
        instance = this;


        setupSession();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points to this object, so destroying an older StartActivity
        // does not wipe the reference to a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
