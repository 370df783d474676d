/*
 * Hosts a live stream player and, on devices other than TV, a chat pane that swaps between a
 * friends list and a room conversation. It also manages ads, audio focus and fullscreen.
 * Fullscreen works by moving the single playerContainer view between the inline ConstraintLayout
 * and a full-screen Dialog. The fullscreen flag records which of the two holds it, and orientation
 * changes, the player's toggle and the dialog's back handling all drive the move. Other code
 * reaches this screen through the static instance, and this class reaches the player through
 * PlayerFragment.getInstance(). EventBus events are received only between onStart and onStop.
 * onResume and onPause switch MyApplication.enabled and the XMPP visibility.
 */
package com.telnetia.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentatro.STP;
import com.braroRia.Utils;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.billing.event.NewPurchase;
import com.telnetia.app.chat.model.RoomModel;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.fragments.PlayerFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.event.RefreshSettings;
import com.telnetia.app.models.event.ToastMessage;

import app.ads.AdManager;

import events.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.chat.ui.ChatFriendsFragment;
import app.chat.ui.ChatRoomMessagingFragment;

import app.dialogs.DialogLauncher;
import app.dialogs2.TutorialHelper;

import app.log.AppLog;

import com.telnetia.app.billing.BillingUtils;

import app.dialogs.AuthDialogFragment;

import sheets.SheetLauncher;

import app.util.AppHelper;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RegistrationState;
import app.util.StringUtils;
import app.util.WindowHelper;

public class LiveActivity extends androidx.appcompat.app.AppCompatActivity implements
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Assigned in onCreate so other classes can reach the current LiveActivity through
     * getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static LiveActivity instance;

    public Toolbar toolbar;
    private AudioManager audioManager;
    private ConstraintLayout constraintContainer;
    private FrameLayout playerContainer;
    /**
     * Full-screen Dialog that receives playerContainer while in fullscreen. Its back handler
     * either returns the player inline or closes the screen.
     */
    private Dialog fullscreenDialog;
    /**
     * True while playerContainer sits inside fullscreenDialog. It is set by enterFullscreen and
     * exitFullscreen, and read by toggleFullscreen, the dialog's back handler and onDestroy.
     */
    private Boolean fullscreen = false;
    /**
     * Result of AdManager.setupBanner. onResume rebuilds the banner only while this is null;
     * reloadSettings always replaces it.
     */
    private Object session;

    /**
     * Decides what the swap action shows. Starting true means the first swap opens the friends
     * list. showPlaylistFragment sets it false and showRoomFragment sets it back to true, so swaps
     * alternate.
     */
    public boolean roomMode = true;

    public boolean backBlocked = false;

    /**
     * Does nothing when the back stack is empty. Otherwise popBackStack(null, 1) uses flag 1,
     * FragmentManager.POP_BACK_STACK_INCLUSIVE, to pop every back stack entry.
     */
    private void clearFragments() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();

            for (Fragment fragment : manager.getFragments()) {
                if (fragment != null) {
                    trans.remove(fragment);
                }
            }
            manager.popBackStack(null, 1);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void exitFullscreen(boolean isAllowedToUseLandscape) {

        // Only calls from the player toggle or the dialog's back handler pass true.
        // Rotation-driven calls pass false so the sensor keeps control, and TV is never locked.
        if (isAllowedToUseLandscape && !AppHelper.isTvDevice(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);
        // A View can have only one parent, so it is detached from the dialog's content first;
        // addView would throw otherwise.
        constraintContainer.addView(playerContainer);

        // A fresh ConstraintSet pins player0 to the top, start and end of container_player at a
        // 16:9 ratio. The height follows from the width: a 1080 px wide container gives 1080 × 9 /
        // 16 ≈ 608 px.
        ConstraintSet set = new ConstraintSet();
        set.setDimensionRatio(R.id.player0, "16:9");
        set.connect(R.id.player0, ConstraintSet.TOP, R.id.container_player, ConstraintSet.TOP, 0);
        set.connect(R.id.player0, ConstraintSet.START, R.id.container_player, ConstraintSet.START, 0);
        set.connect(R.id.player0, ConstraintSet.END, R.id.container_player, ConstraintSet.END, 0);
        set.applyTo(constraintContainer);

        fullscreen = false;

        // The dialog is dismissed only while the activity is alive and the dialog is showing.
        if (!isFinishing()) {
            if ((fullscreenDialog != null) && (fullscreenDialog.isShowing())) {
                fullscreenDialog.dismiss();
            }
        }

        // Swaps the player's button icon to match the inline state; enterFullscreen sets the other
        // icon.
        if(PlayerFragment.getInstance() != null) {
            PlayerFragment.getInstance().setFullscreenIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_exo_resize));
        }
    }

    public static LiveActivity getInstance() {
        return instance;
    }

    /**
     * Reruns the banner setup and any pending dialogs after a RefreshSettings event.
     */
    private void reloadSettings() {
        session = AdManager.setupBanner(LiveActivity.this, "ACTIVITY_LIVE");
        DialogLauncher.showPendingDialogs(this, getSupportFragmentManager());
    }

    private void hideAds() {
        // Both banner views are hidden, and only once BillingUtils reports a purchase.
        if (BillingUtils.isPurchased(getApplicationContext())) {
            findViewById(R.id.banner_ad).setVisibility(View.GONE);
            findViewById(R.id.banner_ad_tablet).setVisibility(View.GONE);
        }
    }

    private void setupWindow() {
        Window window = getWindow();

        // Keep screen on
        if(window != null){
            // Keeps the screen awake for as long as this window is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.white));
                window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            }
        }

        // Always passes portrait here, whatever the current orientation.
        WindowHelper.setupStatusBar(getApplicationContext(), window, Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Audio focus changes are passed on as a PlaybackEvent for any EventBus subscriber to act
        // on.
        EventBus.getDefault().post(new PlaybackEvent(focusChange));
    }

    @Override
    public void onBackPressed() {
        AppLog.info("Nora_test: LiveActivity: onBackPressed");
        // When the back stack is empty, the player is released and the activity finishes before
        // the default back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if(PlayerFragment.getInstance() != null) {
                PlayerFragment.getInstance().releasePlayer();
            }
            finish();
        }
        // The default handling still runs after finish(), and is also what pops a non-empty back
        // stack.
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation alone switches fullscreen, with no orientation lock. Orientations other than
        // landscape and portrait change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape
            enterFullscreen(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait
            exitFullscreen(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initializeAll(LiveActivity.this);
        setupWindow();
        setContentView(R.layout.activity_live);
        // Set after setContentView, so callers of getInstance get an activity whose views already
        // exist.
        instance = this;
        AdManager.setupInterstitial(this);
        session = AdManager.setupBanner(LiveActivity.this, "ACTIVITY_LIVE");

        // TV gets a native ad in tablet_ad_container and no chat pane. Other devices hide
        // banner_ad here.
        if (AppHelper.isTvDevice(getApplicationContext())) {
            // Add ads global fragment
            AdManager.addNativeAdToView(this, LiveActivity.this, R.id.tablet_ad_container);
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.banner_ad).setVisibility(View.GONE);
        }

        constraintContainer = findViewById(R.id.container_player);
        playerContainer = findViewById(R.id.player0);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once here and given up in onDestroy.
        if (audioManager != null) {
            // Request audio focus for playback
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // Back inside the dialog while fullscreen: on a phone with the app activated, the player
        // goes back inline with a portrait lock. On TV, or when not activated, the player is
        // released and the screen finishes. Dialog's default back handling then runs in every
        // case.
        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            // Back button pressed handle
            @Override
            public void onBackPressed() {
                if (fullscreen) {
                    if (!AppHelper.isTvDevice(getApplicationContext()) && PrefsStore.isActivated(getApplicationContext())) {
                        exitFullscreen(true);
                    } else {
                        if(PlayerFragment.getInstance() != null) {
                            PlayerFragment.getInstance().releasePlayer();
                        }
                        finish();
                    }
                }
                super.onBackPressed();
            }
        };

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is JSON for a LiveModel that is opened into player0. Without it, no player
            // is started.
            if (extras.getString("LIVE_MODEL") != null) {
                String object = extras.getString("LIVE_MODEL");
                LiveModel liveModel = LiveModel.fromJson(object);
                NavigationHelper.openPlayer(this, liveModel, R.id.player0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_live, menu);

        if (PlayerFragment.getInstance() != null) {
            LiveModel liveModel = PlayerFragment.getInstance().getRunningLiveModel();
            if (liveModel != null) {
                // Swap is hidden on TV and for M3U_MODEL streams. Below, both swap and options are
                // hidden for every stream while the app is not activated.
                if (AppHelper.isTvDevice(getApplicationContext())) {
                    menu.findItem(R.id.action_swap).setVisible(false);
                } else if ((!StringUtils.isEmpty(liveModel.getType())) && liveModel.getType().equals("M3U_MODEL")) {
                    menu.findItem(R.id.action_swap).setVisible(false);
                }
            }
        }

        if (!PrefsStore.isActivated(getApplicationContext())) {
            menu.findItem(R.id.action_swap).setVisible(false);
            menu.findItem(R.id.action_options).setVisible(false);
        }

        // Runs every time the menu is created, so the player prompt can open again whenever the
        // menu is rebuilt, but only while the item it points at is shown.
        if(!AppHelper.isTvDevice(getApplicationContext()) && menu.findItem(R.id.action_swap).isVisible()) {
            TutorialHelper.showSwapTutorial(this, LiveActivity.this);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        AppLog.info("Nora_test: LiveActivity: onDestroy");
        // Gives up the audio focus requested in onCreate.
        audioManager.abandonAudioFocus(this);
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (fullscreen) {
            if ((fullscreenDialog != null) && (fullscreenDialog.isShowing())) {
                fullscreenDialog.dismiss();
            }
        }

        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        AppLog.info("Nora_test: LiveActivity: RefreshSettings:");
        // EventBus can deliver on the posting thread, so the view work is moved to the main
        // thread.
        runOnUiThread(() -> reloadSettings());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if ((id == R.id.menu_details)) {
            if (PlayerFragment.getInstance() != null) {
                DialogLauncher.showLiveDetailsDialog(LiveActivity.this, PlayerFragment.getInstance().getLiveWithSource(), getSupportFragmentManager());
            }
        } else if (id == R.id.action_options) {
            if (PlayerFragment.getInstance() != null && PlayerFragment.getInstance().getRunningLiveModel() != null) {
                LiveModel liveModel = PlayerFragment.getInstance().getRunningLiveModel();
                // SHOW_MODEL streams open a bottom sheet; every other type opens the options
                // dialog.
                if (!StringUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("SHOW_MODEL")) {
                    SheetLauncher.showLiveSheet(LiveActivity.this, liveModel, getWindow(), getSupportFragmentManager());
                } else {
                    DialogLauncher.showLiveOptionsDialog(LiveActivity.this, liveModel, getWindow(), getSupportFragmentManager());
                }
            }
        } else if (id == R.id.action_swap) {
            // While registration is required, swap opens the auth dialog instead of changing the
            // chat pane.
            if (RegistrationState.isRegistrationRequired(getApplicationContext())) {
                AuthDialogFragment dialogFragment = AuthDialogFragment.newInstance(getApplicationContext(), true, false);
                dialogFragment.show(getSupportFragmentManager(), getClass().getSimpleName());
            } else {

                if(PlayerFragment.getInstance() != null && PlayerFragment.getInstance().getRunningLiveModel() != null) {
                    LiveModel liveModel = PlayerFragment.getInstance().getRunningLiveModel();

                    RoomModel room = PlayerFragment.getInstance().getRoom();

                    // A null type or SHOW_MODEL leaves the pane unchanged. Otherwise, with
                    // roomMode true the friends list is shown (roomMode becomes false); the next
                    // swap shows the player's current room as JSON (roomMode becomes true).
                    if (liveModel.getType() != null && !liveModel.getType().equals("SHOW_MODEL")) {
                        if (roomMode) {
                            showPlaylistFragment();
                        } else {
                            showRoomFragment(RoomModel.toJson(room));
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        AppLog.info("Nora_test: LiveActivity: onPause");
        // Cleared while paused and set again in onResume.
        MyApplication.enabled = false;

        if (NetworkUtils.isOnline(getApplicationContext())) {
            ConnectXmpp.setAppVisible(getApplicationContext(), false);
        }
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isPictureInPictureMode, Configuration newConfiguration) {
        // Picture-in-picture exists only from API 26. Below that neither the superclass nor the
        // player is told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isPictureInPictureMode, newConfiguration);
            if(PlayerFragment.getInstance() != null) {
                PlayerFragment.getInstance().onPictureInPictureModeChanged(isPictureInPictureMode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        STP.cup(this);

        AppLog.info("Nora_test: LiveActivity: onResume");

        // Resuming while already in landscape puts the player back into the fullscreen dialog.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen(false);
        }

        // The banner is built again only if no session exists yet; pending dialogs are shown on
        // every resume.
        if(session == null) {
            session = AdManager.setupBanner(LiveActivity.this, "ACTIVITY_LIVE");
        }
        DialogLauncher.showPendingDialogs(this, getSupportFragmentManager());

        MyApplication.enabled = true;

        // XMPP visibility is updated and a connection is made only when the network is reported
        // online.
        if (NetworkUtils.isOnline(getApplicationContext())) {
            ConnectXmpp.setAppVisible(getApplicationContext(), true);
            ConnectXmpp.connect(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info("Nora_test: LiveActivity: onStart");
        // Paired with the unregister in onStop, so the @Subscribe handlers run only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        AppLog.info("Nora_test: LiveActivity: onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void showPlaylistFragment() {
        // On TV this returns early and roomMode is left unchanged.
        if (AppHelper.isTvDevice(getApplicationContext())) {
            return;
        }

        roomMode = false;

        clearFragments();

        Fragment fragment = new ChatFriendsFragment();
        Bundle args = new Bundle();
        args.putString("activity", "ACTIVITY_LIVE");
        fragment.setArguments(args);
        // commit() throws IllegalStateException after the state has been saved.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
        } catch (IllegalStateException ignored){
            // The transaction is skipped when the state is already saved
        }
    }

    public void showRoomFragment(String room) {
        if (AppHelper.isTvDevice(getApplicationContext())) {
            return;
        }

        roomMode = true;

        clearFragments();

        Fragment fragment = new ChatRoomMessagingFragment();
        Bundle args = new Bundle();
        args.putString("ATTR_ROOM", room);
        fragment.setArguments(args);

        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
        } catch (IllegalStateException ignored) {
            // The transaction is skipped when the state is already saved
        }
    }

    /**
     * On phones this toggles fullscreen with an orientation lock. On TV, entering is ignored and
     * leaving releases the player and finishes the screen.
     */
    public void toggleFullscreen() {
        if (!fullscreen) {
            if (!AppHelper.isTvDevice(getApplicationContext())) {
                enterFullscreen(true);
            }
        } else {
            if (!AppHelper.isTvDevice(getApplicationContext())){
                exitFullscreen(true);
            } else {
                if(PlayerFragment.getInstance() != null) {
                    PlayerFragment.getInstance().releasePlayer();
                }
                finish();
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void enterFullscreen(boolean isAllowedToUseLandscape) {
        ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);
        // Must follow the detach above; the player fills the whole dialog.
        fullscreenDialog.addContentView(playerContainer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        fullscreen = true;

        // The dialog window is made full screen before it is shown.
        WindowHelper.enterFullScreen(fullscreenDialog.getWindow());

        if (!isFinishing()) {
            fullscreenDialog.show();
        }

        if(PlayerFragment.getInstance() != null) {
            PlayerFragment.getInstance().setFullscreenIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_exo_fullscreen));
        }

        fullscreenDialog.getCurrentFocus();

        // Landscape is forced only when the caller allows it and the device is not a TV.
        if (isAllowedToUseLandscape && !AppHelper.isTvDevice(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Has no effect while getSupportActionBar returns null.
     */
    public void updateTitle(String title) {
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void initToolbar(String title) {
        // Toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // Keeps the toolbar in the public field for other classes.
        toolbar = mToolbar;
        setSupportActionBar(mToolbar);

        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    @Subscribe
    public void onMessageEvent(NewPurchase event) {
        AppLog.info("Nora_test: LiveActivity: NewPurchase:");
        runOnUiThread(() -> hideAds());
    }

    @Subscribe
    public void onMessageEvent(ToastMessage event) {
        if (!isFinishing()) {
            // Uses the application context for the toast, and skips it while the activity is
            // finishing.
            Toast.makeText(getApplication(), event.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
