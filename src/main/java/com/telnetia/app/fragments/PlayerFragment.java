/*
 * Plays one live channel inside a player frame. Playback goes through ExoPlayer or through an
 * embedded WebView. Each channel's agent string decides how its stream source is resolved.
 * initializeExo and the event handlers call playStream, which releases everything and then calls
 * initializePlayer. initializePlayer either plays the URL directly or starts an asynchronous
 * redirect request; the request's callback re-enters initializePlayer or playStream once it has a
 * playable URL. Playback errors from ExoPlayer, from the WebView and from the redirect callbacks
 * all end in onStreamError, which rotates through the deduplicated backup list kept in
 * backupModels and backupIndex, or retries after a delay. Lifecycle callbacks start and stop
 * playback, the EventBus registration and the preferences listener. EventBus refresh events,
 * delivered on background threads, swap the running model and the horizontal channel list. The
 * main frame, R.id.player0, also polls a chat room through a shared static timer.
 */
package com.telnetia.app.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BackupServerAdapter;
import app.adapters.LiveSmallAdapter;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.telnetia.app.M3uPlayer.model.event.M3uDownloaded;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.telnetia.app.chat.model.RoomModel;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.BackupLiveModel;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.event.RefreshFavourite;
import com.telnetia.app.models.event.RefreshLiveByTopic;
import com.telnetia.app.models.event.RefreshLiveSingle;
import com.telnetia.app.services.SwipOutService;

import app.dialogs2.PromoDialogs;

import app.network.JoinRoomRequest;
import app.network.LeaveRoomRequest;

import streams.AllStreamsRedirectRequest;
import app.network2.LiveByDoubleRedirectRequest;
import app.network2.LiveByRedirectRequest;
import app.network2.LiveDoubleRedirectWebView;
import app.network2.UrlJsonRequester;

import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;

import events.PlaybackEvent;
import events.PlayerFrameEvent;

import app.log.AppLog;

import app.player.MediaSourceHelper;

import service.ServiceBinder;

import app.util.AppConstants;
import app.util.AppHelper;
import app.util.NotificationHelper;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import app.ads.AdManager;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several instances can exist at once, one per player frame; playerFrame tells them apart, and
 * only the R.id.player0 instance handles rooms, the channel list, the toolbar, picture-in-picture
 * and the ongoing notification.
 */
public class PlayerFragment extends Fragment {
    /**
     * Set in onCreateView, so with several frames getInstance returns the fragment whose view was
     * created last.
     */
    @SuppressLint("StaticFieldLeak")
    private static PlayerFragment instance;

    private PlayerView playerView;
    private PlayerControlView controlView;
    private ImageView artwork;
    private ProgressBar loadingBar;
    private FlexboxLayout buttonsLayout;
    private LinearLayout durationLayout;
    private TextView onlineUsers;
    private TextView serverQuality;
    private RecyclerView channelList;
    private RecyclerView backupList;
    private TextView backupTitle;
    private ImageButton fullscreenButton;
    private ImageButton volumeButton;
    private WrapContentLinearLayoutManager liveLayoutManager;
    private LiveSmallAdapter liveAdapter;
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * The channel being played; replaced by channel selection, by refresh events and by a
     * successful all_streams_redirect response.
     */
    private LiveModel runningLiveModel;
    /**
     * Chat room built from the running channel's id; its id is what the room timer and leaveRoom
     * send.
     */
    private RoomModel room;
    /**
     * Created once in onCreateView and attached in each initializePlayer pass that reaches the
     * end; releasePlayer detaches it before releasing the player.
     */
    private Player.Listener playerListener;

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Cached settings; updatePlayerSettings reads the old values from here before reloading, so it
     * can tell what changed.
     */
    private LocalSettingsModel localSettings;
    /**
     * Static, so one room-count timer is shared by every instance; requestRoomUsersCount cancels
     * whichever timer is running before it starts a new one.
     */
    private static Timer roomTimer;


    /**
     * Each of these redirect helpers is non-null only while its request is pending; releasePlayer
     * cancels the request and sets the field to null, and that null is what makes a late callback
     * return without acting.
     */
    private LiveByRedirectRequest redirectHelper;
    private LiveDoubleRedirectWebView doubleRedirectWeb;
    private UrlJsonRequester doubleRedirect;
    private LiveByDoubleRedirectRequest secondDoubleRedirect;

    private AllStreamsRedirectRequest allStreamsRedirect;


    /**
     * Non-null only while the web player or the WebView-based double redirect owns the view;
     * resumePlayback, exitPlayer and applyPlaybackState use it to tell web playback from ExoPlayer
     * playback.
     */
    private WebView webView;
    /**
     * Makes the live-list setup and the loading-bar tint in updateViewVisibility run only on the
     * first call.
     */
    private boolean firstLoad = true;
    /**
     * Last URL and agent handed to initializePlayer, which after a redirect are the resolved ones;
     * getLiveWithSource copies them into the running model.
     */
    public String lastUrl;
    public String lastAgent;
    /**
     * Remembered across player rebuilds so that a new ExoPlayer starts with the same mute state;
     * only 0 and 1 are ever assigned.
     */
    private float volume = 1;
    /**
     * Lets onStreamError show the server-check toast once per failure streak; onIsPlayingChanged
     * sets it back to true when playback starts.
     */
    private boolean toastPending = true;
    /**
     * While true, the next error in onStreamError replays the same backup instead of advancing; it
     * is reset to true whenever playback starts.
     */
    private boolean firstServerError = true;
    /**
     * Holds the pending delayed retry; releasePlayer clears and nulls it, and the posted Runnable
     * checks for null before replaying.
     */
    private Handler retryHandler;
    /**
     * Index of the running channel in the last refreshed list, set by the refresh-event handlers
     * and used by scrollToCurrent.
     */
    private int scrollPosition = 0;
    /**
     * Layout id of the frame this fragment plays in, read from the arguments; the default
     * R.id.player0 marks the main frame.
     */
    private int playerFrame = R.id.player0;



    /**
     * Builds a horizontal channel strip only when the channel belongs to a topic. The database
     * query in loadLiveList runs on a new thread, and the adapter is attached afterwards on the UI
     * thread. A channel without a topic gets the duration bar instead of the strip.
     */
    private void setupLiveList() {
        if (runningLiveModel != null && !StringUtils.isBlank(runningLiveModel.getIdTopic())) {
            liveLayoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            channelList.setLayoutManager(liveLayoutManager);
            new Thread(this::loadLiveList).start();
        } else {
            if (channelList != null)
                channelList.setVisibility(View.GONE);
            if (durationLayout != null)
                durationLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Playback position saved by releasePlayer and restored in initializePlayer, only for
     * SHOW_MODEL items.
     */
    long resumePosition;

    /**
     * Resumes a paused web player in place. Leaves a playing ExoPlayer alone. Otherwise it
     * rebuilds playback from the running model; an existing player that is not playing is released
     * and recreated, because initializeExo goes through playStream.
     */
    private void resumePlayback() {
        if (webView != null || (player != null && player.isPlaying())) {
            if (webView != null)
                webView.onResume();
        } else
            initializeExo();
    }

    /**
     * Records whether the last room-timer tick actually sent a join request; it is false when the
     * controller was hidden, and then the player-view click handler restarts the timer.
     */
    boolean roomRequestSent= true;

    /**
     * cancel stops future runs and purge drops cancelled tasks from the queue; nulling the static
     * field lets requestRoomUsersCount create a fresh timer later.
     */
    private void stopRoomTimer() {
        AppLog.info("Mira_test: PlayerFragment: stopTimer of Room");
        try {
            if (roomTimer != null) {
                roomTimer.cancel();
                roomTimer.purge();
                roomTimer = null;
            }
        } catch (IllegalStateException e) {
            AppLog.info("Mira_test: PlayerFragment: stopTimer error = %s", e.getMessage());
        }
    }

    /**
     * Seek step in milliseconds, derived from the forward/rewind setting in seconds; for example
     * "10" gives 10000.
     */
    int seekSpeed;

    /**
     * Reloads the local settings and applies only what changed, so calling it on every preference
     * change is cheap. The first call loads the settings twice, old and new values match, and only
     * the track selector is built. Later calls rebuild the selector only when the video quality
     * changed. When a player exists, they push the new seek step or the new selector parameters to
     * it.
     */
    private void updatePlayerSettings() {
        if (getContext() == null)
            return;
        if (localSettings == null)
            localSettings = PrefsStore.getLocalSettings(getContext());
        // Old values are captured before the reload at the next lines; without this order the
        // comparisons below would always find no change.
        String oldVideoQuality = localSettings.getVideoQuality();
        long oldSeekSpeed = (Integer.parseInt(localSettings.getForwardRewindSpeed())) * 1000;
        localSettings = PrefsStore.getLocalSettings(getContext());
        seekSpeed = (Integer.parseInt(localSettings.getForwardRewindSpeed())) * 1000;
        // Min forces the lowest bitrate, max forces the highest supported bitrate, and any other
        // value leaves selection adaptive; all three allow mixed-MIME and non-seamless adaptation
        // and let tracks exceed audio, video and renderer constraints when necessary.
        if (trackSelector == null || !oldVideoQuality.equals(localSettings.getVideoQuality())) {
            trackSelector = new DefaultTrackSelector(getContext());
            if (localSettings.getVideoQuality().equals(AppConstants.qualityMin))
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setForceLowestBitrate(true).setAllowVideoMixedMimeTypeAdaptiveness(true).setAllowVideoNonSeamlessAdaptiveness(true).setExceedAudioConstraintsIfNecessary(true)
                        .setExceedRendererCapabilitiesIfNecessary(true).setExceedVideoConstraintsIfNecessary(true));
            else if (localSettings.getVideoQuality().equals(AppConstants.qualityMax))
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setForceHighestSupportedBitrate(true).setAllowVideoMixedMimeTypeAdaptiveness(true).setAllowVideoNonSeamlessAdaptiveness(true).setExceedAudioConstraintsIfNecessary(true)
                        .setExceedRendererCapabilitiesIfNecessary(true).setExceedVideoConstraintsIfNecessary(true));
            else
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setAllowVideoMixedMimeTypeAdaptiveness(true).setAllowVideoNonSeamlessAdaptiveness(true).setExceedAudioConstraintsIfNecessary(true)
                        .setExceedRendererCapabilitiesIfNecessary(true).setExceedVideoConstraintsIfNecessary(true));
        }
        AppLog.info("Mira_test: PlayerFragment: updatePlayerSettings: seek speed = %s , video quality = %s , isAutoServerCheck = %s", seekSpeed, localSettings.getVideoQuality(), localSettings.isAutoServerCheck());
        if (player != null) {
            // SeekParameters with equal before and after tolerances lets the player snap a seek to
            // a nearby sync point within seekSpeed on either side.
            if (seekSpeed != oldSeekSpeed) {
                player.setSeekParameters(new SeekParameters(seekSpeed, seekSpeed));
                AppLog.info("Mira_test: PlayerFragment: updatePlayerSettings: seek speed player updated");
            }
            // Only the parameters are copied; the player keeps the selector instance it was built
            // with.
            if (trackSelector != null && !oldVideoQuality.equals(localSettings.getVideoQuality())) {
                player.setTrackSelectionParameters(trackSelector.getParameters());
                AppLog.info("Mira_test: PlayerFragment: updatePlayerSettings: video quality player updated");
            }
        }
    }

    /**
     * Ordered, deduplicated server list with the channel's primary source at index 0, rebuilt by
     * refreshBackupServers.
     */
    ArrayList<BackupLiveModel> backupModels;
    BackupServerAdapter backupAdapter;
    WrapContentLinearLayoutManager backupLayoutManager;

    /**
     * Rebuilds the backup list from the running model and resets the rotation to index 0. With
     * backups present it parses them and puts the primary URL and agent first. It then drops later
     * duplicates through a LinkedHashSet, which keeps first-seen order. For example, primary A
     * with backups [B, A] gives [A, B, A] and then [A, B]. With no backup string both backup views
     * are hidden, and backupModels stays empty, so onStreamError takes its no-backup path.
     */
    private void refreshBackupServers() {
        AppLog.info("Mira_test: PlayerFragment: Backup = %s", runningLiveModel.getBackup());
        backupModels = new ArrayList<>();
        backupModels.clear();
        // Reset so that error rotation starts again from the primary server; playStream calls this
        // after initializePlayer, so a backup click must not go through it.
        backupIndex = 0;
        if (runningLiveModel != null && !ChatUtils.isBlank(runningLiveModel.getBackup())) {
            backupTitle.setVisibility(View.VISIBLE);
            backupList.setVisibility(View.VISIBLE);
            if (backupLayoutManager == null) {
                backupLayoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                backupList.setLayoutManager(backupLayoutManager);
            }
            backupModels.addAll(BackupLiveModel.parseList(runningLiveModel.getBackup()));
            backupModels.add(0, new BackupLiveModel(runningLiveModel.getUrl(), runningLiveModel.getAgent()));
            backupModels = new ArrayList<>(new LinkedHashSet<>(backupModels));
            if (getActivity() != null) {
                backupAdapter = new BackupServerAdapter(getActivity(), backupModels, this::onBackupServerClick, R.layout.item_server, 1);
                backupList.setAdapter(backupAdapter);
            }
        } else {
            backupTitle.setVisibility(View.GONE);
            backupList.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the running model when a refresh event carries a different version of it. A changed
     * URL or agent counts as a server change and replays the stream with backups rebuilt; any
     * other change only rebuilds the backup list. The model is replaced before the activity check,
     * so it is updated even when the UI step is skipped.
     */
    private void refreshRunningLiveModel(LiveModel liveModel) {
        if (!runningLiveModel.equals(liveModel)) {
            boolean isServerChanged = false;
            AppLog.info("Mira_test: PlayerFragment: refreshRunningLiveModel: runningLiveModel changed");
            if (!liveModel.getUrl().equals(runningLiveModel.getUrl()) || !liveModel.getAgent().equals(runningLiveModel.getAgent()))
                isServerChanged = true;
            runningLiveModel = liveModel;
            if (getActivity() == null) return;
            final boolean finalIsServerChanged = isServerChanged;
            // Refresh events arrive on EventBus background threads, so the player and view work is
            // posted to the UI thread.
            getActivity().runOnUiThread(() -> onFirstServerChanged(finalIsServerChanged));
        }
    }

    /**
     * Switches playback to the WebView embedded in the player layout. JavaScript and DOM storage
     * are enabled because the page itself runs the player. The controller is still toggled by
     * taps. HTTP errors and page completion are reported through PlayerWebViewClient.
     */
    public void loadWebPlayer(final Context context, final String url) {
        if (context != null) {
            webView = (WebView) playerView.findViewById(R.id.exo_webView);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    if (playerFrame == R.id.player0) {
                        if (getContext() != null && AppHelper.isFullscreenEnabled(getContext())) {
                            if (LiveActivity.getInstance() != null)
                                LiveActivity.getInstance().enterFullscreen(true);
                        }
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.loadUrl(url);
                }

                @Override
                public void onHideCustomView() {


                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets the page start media without a user gesture, so the stream autoplays.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger-up event toggles the controller, so a single tap flips
                    // visibility once.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (getActivity() != null && isAdded()) {
                            if (controlView.isVisible()) {
                                controlView.hide();
                            } else {
                                controlView.show();
                            }
                        }
                    }
                    // Returning false leaves the touch to the WebView, so page controls still
                    // receive it.
                    return false;
                }
            });
            webView.loadUrl(url);
            webView.setWebViewClient(new PlayerWebViewClient());
        }
    }

    /**
     * Mute state is tied to a live ExoPlayer; without one, neither the icon nor the remembered
     * volume changes, so the web player is never muted here.
     */
    private void setMuted(boolean isMuted) {
        if (player != null) {
            Drawable icon;
            if (isMuted) {
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_off_white_36dp, null);
                volume = 0;
            } else {
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_high_white_36dp, null);
                volume = 1;
            }
            volumeButton.setImageDrawable(icon);
            player.setVolume(volume);
        }
    }

    /**
     * Guards asynchronous redirect callbacks against stale results. A callback is accepted when
     * the running model is a SHOW_MODEL, or when its live id still equals the id captured when the
     * request started. For example, a redirect started for channel X that completes after the user
     * picked Y compares Y with X and is ignored.
     */
    private boolean isCurrentSource(String mediaId) {
        return runningLiveModel != null && ((!StringUtils.isBlank(runningLiveModel.getType()) && runningLiveModel.getType().equals("SHOW_MODEL"))
                || (!StringUtils.isBlank(runningLiveModel.getIdLive()) && runningLiveModel.getIdLive().equals(mediaId)));
    }

    /**
     * A non-zero volume mutes and zero unmutes, so repeated clicks alternate.
     */
    private void onVolumeClick(View view) {
        if (player != null)
            setMuted(player.getVolume() != 0);
    }

    private static void onFullscreenClick(View view) {
        if (LiveActivity.getInstance() != null)
            LiveActivity.getInstance().toggleFullscreen();
    }

    /**
     * Opens the frame picker for this frame; when userAgent is "FG" it is given "tv", otherwise
     * "M3U_MODEL".
     */
    private void onTelevisionClick(View view) {
        if (getActivity() == null || getContext() == null)
            return;
        if (MyApplication.userAgent.equals("FG"))
            PromoDialogs.showMultiPlayerFrame(getActivity(), "tv", playerFrame, getActivity().getSupportFragmentManager());
        else
            PromoDialogs.showMultiPlayerFrame(getActivity(), "M3U_MODEL", playerFrame, getActivity().getSupportFragmentManager());
    }

    /**
     * Stops or parks playback when the fragment leaves the foreground. The main frame keeps a
     * playing stream alive through SwipOutService when picture-in-picture is neither enabled nor
     * active. Once onCreateView has set MyApplication.pipEnabled on a device that supports it,
     * that service path is skipped. Otherwise it pauses the web player, or releases the player,
     * leaves the room and finishes an activity that is in picture-in-picture. Other frames just
     * release or pause.
     */
    private void exitPlayer() {
        AppLog.info("Mira_test: PlayerFragment: exitPlayer");
        if (playerFrame == R.id.player0) {
            if (player != null && player.isPlaying() && !MyApplication.pipEnabled && !isInPipMode()) {
                AppLog.info("Mira_test: PlayerFragment: exitPlayer run service");
                // The notification title is stored before the service starts, so the service can
                // read it.
                PrefsStore.saveOngoingNotificationTitle(getContext(), runningLiveModel.getName());
                final Context context = getContext();
                if (context != null) {
                    Intent intent = new Intent(context, SwipOutService.class);
                    // The binding exists only to reach the service and call
                    // startForegroundIfNeeded; it unbinds right after connecting, and
                    // BIND_AUTO_CREATE creates the service if it is not running.
                    ServiceConnection connection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            if (service instanceof ServiceBinder) {
                                SwipOutService swipOutService = ((ServiceBinder) service).getService();
                                if (swipOutService != null)
                                    swipOutService.startForegroundIfNeeded();
                            }
                            context.unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    };
                    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
            } else {
                if (webView != null) {
                    webView.onPause();
                } else {
                    releasePlayer();
                    leaveRoom();
                    if (isInPipMode() && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        } else {
            if (player != null) {
                releasePlayer();
            }
            if (webView != null)
                webView.onPause();
        }
    }

    /**
     * Returns null until a fragment has created its view.
     */
    public static PlayerFragment getInstance() {
        return instance;
    }

    /**
     * Starts the room poll for the main frame when the channel is a live type (not SHOW_MODEL or
     * M3U_MODEL) and the app is activated. The timer fires at once and then every 9000 ms. A tick
     * sends a join request only when the user and room ids are set and the controller is visible.
     * Any earlier join request with the same tag is cancelled first, so at most one is pending.
     */
    private void requestRoomUsersCount() {
        if (playerFrame == R.id.player0) {
            if (runningLiveModel != null && runningLiveModel.getType() != null
                    && !runningLiveModel.getType().equals("SHOW_MODEL") && !runningLiveModel.getType().equals("M3U_MODEL")
                    && getContext() != null && PrefsStore.isActivated(getContext())) {
                AppLog.info("Mira_test: PlayerFragment: getRoomUsersCount request");
                try {
                    // Any timer already running, whichever fragment started it, is stopped, so
                    // repeated calls never stack two timers.
                    if (roomTimer != null) {
                        roomTimer.cancel();
                        roomTimer.purge();
                        roomTimer = null;
                    }
                } catch (IllegalStateException e) {
                    AppLog.info("Mira_test: PlayerFragment: stopTimer error = %s", e.getMessage());
                }
                roomTimer = new Timer();
                roomTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread, where getContext can return null once the
                        // fragment detaches; the Throwable catch keeps such a tick from ending the
                        // timer thread.
                        try {
                            if (PrefManager.getUserInfo(getContext()) != null && !StringUtils.isBlank(PrefManager.getUserInfo(getContext()).getId()) && room != null && !StringUtils.isBlank(room.getId())) {
                                if (playerView != null && playerView.isControllerVisible()) {
                                    AppLog.info("Mira_test: PlayerFragment: getRoomUsersCount request %s", room.getId());
                                    RequestManager.getInstance(getContext()).cancelRequest(JoinRoomRequest.getDefaultTag());
                                    JoinRoomRequest listRequest = new JoinRoomRequest(getContext(), JoinRoomRequest.getDefaultTag());
                                    listRequest.joinRoom(PrefManager.getUserInfo(getContext()).getId(), room.getId());
                                    roomRequestSent = true;
                                } else
                                    roomRequestSent = false;
                            }
                        } catch (Throwable throwable) {
                            AppLog.info("Mira_test: PlayerFragment: configRoom: error = %s", throwable.getMessage());
                        }
                    }
                }, 0, 9000);
            }
        }
    }

    /**
     * Sets the controller's layout for the running channel. The main frame sets the toolbar title.
     * SHOW_MODEL and M3U_MODEL items show the duration bar and, with chat enabled, the playlist
     * panel. Other types clear the online count and, in room mode, show the room panel. Other
     * frames always use the duration layout. The first call also sets up the channel list and
     * tints the loading bar.
     */
    private void updateViewVisibility() {
        if (playerFrame == R.id.player0) {
            if (runningLiveModel != null) {

                if (LiveActivity.getInstance() != null)
                    LiveActivity.getInstance().initToolbar(runningLiveModel.getName());

                if (runningLiveModel.getType() != null) {
                    if (runningLiveModel.getType().equals("SHOW_MODEL") || runningLiveModel.getType().equals("M3U_MODEL")) {
                        onlineUsers.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        durationLayout.setVisibility(View.VISIBLE);
                        if (getContext() != null && PrefManager.isChatEnabled(getContext()) && LiveActivity.getInstance() != null)
                            LiveActivity.getInstance().showPlaylistFragment();
                    } else {
                        onlineUsers.setText("");
                        if (getContext() != null && PrefManager.isChatEnabled(getContext()) && LiveActivity.getInstance() != null && LiveActivity.getInstance().roomMode)
                            LiveActivity.getInstance().showRoomFragment(RoomModel.toJson(room));
                    }
                }
            }
        } else {
            onlineUsers.setVisibility(View.GONE);
            channelList.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);
        }


        if (firstLoad) {
            if (playerFrame == R.id.player0)
                setupLiveList();
            // 0xffbebebe is a light grey; MULTIPLY blends it with the drawable's colours.
            loadingBar.getIndeterminateDrawable().setColorFilter(0xffbebebe, PorterDuff.Mode.MULTIPLY);
            firstLoad = false;
        }
    }

    /**
     * Full start for the running channel. The main frame persists the selected live id. Playback
     * starts with the backup list rebuilt, and the view layout is then updated for the channel
     * type.
     */
    private void initializeExo() {
        AppLog.info("Mira_test: PlayerFragment: initializeExo");
        if (playerFrame == R.id.player0 && runningLiveModel != null)
            PrefsStore.saveSelectedLive(getContext(), runningLiveModel.getIdLive());
        if (runningLiveModel != null)
            playStream(runningLiveModel.getUrl(), runningLiveModel.getAgent(), true);
        updateViewVisibility();
    }

    /**
     * Position in backupModels of the server now playing; reset to 0 by refreshBackupServers, set
     * by backup clicks and advanced cyclically by onStreamError.
     */
    int backupIndex = 0;

    /**
     * Starts playback of one URL and agent pair, or starts the request that resolves them. The
     * player is built only when null. A redirect callback re-entering this method reuses the
     * player built on the first pass. Redirect agents return early, before a media source or
     * listener is attached. Other agents reach the data-source setup, where the agent string is
     * also the HTTP user agent and the media type given to MediaSourceHelper.
     */
    private void initializePlayer(final String url, final String agent) {
        String streamUrl = url;
        String mediaType = agent;
        if (getActivity() == null || getContext() == null) {
            AppLog.info("Mira_test: PlayerFragment: Context null");
            return;
        }
        AppLog.info("Mira_test: PlayerFragment: initializePlayer: url = %s , agent = %s", url, agent);
        // Recorded before any early return, so getLiveWithSource reflects the last requested
        // source, including a redirect agent whose request is still pending.
        lastUrl = url;
        lastAgent = agent;
        if (player == null) {
            serverQuality.setText("");
            // Controls stay hidden behind the spinner until onIsLoadingChanged or
            // onIsPlayingChanged reveals them.
            buttonsLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            if (playerFrame == R.id.player0) {
                if (runningLiveModel != null && runningLiveModel.getType() != null) {
                    if (runningLiveModel.getType().equals("SHOW_MODEL") || runningLiveModel.getType().equals("M3U_MODEL")) {
                        durationLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                durationLayout.setVisibility(View.VISIBLE);
            }
            // Uses the selector and seek step prepared by updatePlayerSettings, which onCreateView
            // calls before any playback can start.
            player = new ExoPlayer.Builder(getContext())
                    .setTrackSelector(trackSelector)
                    .setSeekBackIncrementMs(seekSpeed)
                    .setSeekForwardIncrementMs(seekSpeed)
                    .build();
            player.setVolume(volume);
            playerView.setPlayer(player);

        }

        // A blank agent is treated as HLS, which becomes both the media type and the user agent.
        if (StringUtils.isBlank(agent))
            mediaType = "hls";
        else
            switch (agent) {
                // Web-player sources bypass ExoPlayer; the duration bar is hidden because the page
                // provides its own controls.
                case "web-player":
                    durationLayout.setVisibility(View.GONE);
                    loadWebPlayer(getContext(), url);
                    return;
                case "redirect":
                    if (runningLiveModel == null)
                        return;
                    // The request tag includes playerFrame, so releasePlayer in one frame cancels
                    // only that frame's request.
                    redirectHelper = new LiveByRedirectRequest(getContext(), LiveByRedirectRequest.getClassName() + playerFrame);
                    String liveId = runningLiveModel.getIdLive();
                    redirectHelper.fetch(runningLiveModel.getIdLive(), url, agent, new LiveByRedirectRequest.ResultListener() {
                        @Override
                        public void deliver(String result, String message) {
                            AppLog.info("Mira_test: PlayerFragment: initializePlayer: KEY_REDIRECT: result = %s, message = %s", result, message);
                            if (redirectHelper == null || !isCurrentSource(liveId))
                                return;

                            if (result.equals("success")) {
                                LiveModel m = LiveModel.fromJson(message);
                                if (m == null || StringUtils.isBlank(m.getUrl()) || StringUtils.isBlank(m.getAgent())) {
                                    onStreamError();
                                    return;
                                }
                                // Re-enters this method with the resolved pair, which can itself
                                // be another agent type, such as a further redirect or a web
                                // player.
                                initializePlayer(m.getUrl(), m.getAgent());
                            } else {
                                onStreamError();
                            }
                        }
                    });
                    return;
                // Two-stage resolution. A URL with the myWebDoubleRedirect_ marker has the marker
                // stripped and is loaded through the player's WebView; any other URL is fetched by
                // UrlJsonRequester. Either success passes its message to
                // startSecondDoubleRedirect, and any failure goes to onStreamError.
                case "double_redirect":
                    if (runningLiveModel == null)
                        return;
                    String liveId1 = runningLiveModel.getIdLive();
                    if (url.contains("myWebDoubleRedirect_")) {
                        String oldUrl = url.replace("myWebDoubleRedirect_", "");
                        webView = (WebView) playerView.findViewById(R.id.exo_webView);
                        doubleRedirectWeb = new LiveDoubleRedirectWebView(getContext(), (result, message) -> {
                            AppLog.info("Mira_test: PlayerFragment: initializePlayer: KEY_DOUBLE_REDIRECT 1: result = %s, message = %s", result, message);
                            if (doubleRedirectWeb == null || !isCurrentSource(liveId1))
                                return;

                            if (result.equals("success")) {
                                startSecondDoubleRedirect(liveId1, url, agent, message);
                            } else {
                                onStreamError();
                            }
                        }, webView, oldUrl);
                        doubleRedirectWeb.load();
                    } else {
                        doubleRedirect = new UrlJsonRequester(getContext(), UrlJsonRequester.getClassName() + playerFrame);
                        doubleRedirect.run(url, new UrlJsonRequester.ResultListener() {
                            @Override
                            public void deliver(String result, String message) {
                                AppLog.info("Mira_test: PlayerFragment: initializePlayer: KEY_DOUBLE_REDIRECT 1: result = %s, message = %s", result, message);
                                if (doubleRedirect == null || !isCurrentSource(liveId1))
                                    return;

                                if (result.equals("success")) {
                                    startSecondDoubleRedirect(liveId1, url, agent, message);
                                } else {
                                    onStreamError();
                                }
                            }
                        });
                    }
                    return;
                // Asks for a stream by live id alone. Success replaces the running model, keeping
                // the old topic so the channel list still matches, and plays it with backups
                // rebuilt. success_no_data with at most one server shows a localized no-content
                // image and stops the spinner. With more servers, the all_streams_redirect agent
                // is rewritten to "1" in both the model and its backup string, the list is
                // rebuilt, and the error path runs at once.
                case "all_streams_redirect":
                    if (runningLiveModel == null)
                        return;
                    allStreamsRedirect = new AllStreamsRedirectRequest(getContext(), AllStreamsRedirectRequest.getTag() + playerFrame);
                    String liveId2 = runningLiveModel.getIdLive();
                    allStreamsRedirect.request(runningLiveModel.getIdLive(), new AllStreamsRedirectRequest.ResultListener() {
                        @Override
                        public void onResult(String result, String message) {
                            AppLog.info("Mira_test: PlayerFragment: initializePlayer: KEY_ALL_STREAMS_REDIRECT: result = %s, message = %s", result, message);
                            if (allStreamsRedirect == null || !isCurrentSource(liveId2))
                                return;

                            if (result.equals("success")) {
                                LiveModel m = LiveModel.fromJson(message);
                                if (m == null || StringUtils.isBlank(m.getUrl()) || StringUtils.isBlank(m.getAgent())) {
                                    onStreamError();
                                    return;
                                }
                                m.setIdTopic(runningLiveModel.getIdTopic());
                                runningLiveModel = m;
                                playStream(runningLiveModel.getUrl(), runningLiveModel.getAgent(), true);
                            } else if (result.equals("success_no_data")) {
                                // A list of size 1 holds only the primary server, so there is
                                // nothing to fall back to.
                                if (backupModels == null || backupModels.size() <= 1) {
                                    int noContentFoundImg = R.drawable.no_content_found_en;
                                    if (Locale.getDefault().getLanguage().equals("ar"))
                                        noContentFoundImg = R.drawable.no_content_found_ar;
                                    if (getContext() != null) {
                                        Glide.with(getContext()).load(noContentFoundImg).transition(DrawableTransitionOptions.withCrossFade()).into(artwork);
                                        artwork.setVisibility(View.VISIBLE);
                                    }
                                    loadingBar.setVisibility(View.INVISIBLE);
                                } else {
                                    // After the rewrite no rebuilt entry carries the
                                    // all_streams_redirect agent, so the fallback cannot land back
                                    // in this request.
                                    if (runningLiveModel.getAgent() != null && runningLiveModel.getAgent().equals("all_streams_redirect"))
                                        runningLiveModel.setAgent("1");
                                    if (runningLiveModel.getBackup() != null && runningLiveModel.getBackup().contains("all_streams_redirect"))
                                        runningLiveModel.setBackup(runningLiveModel.getBackup().replace("all_streams_redirect", "1"));
                                    refreshBackupServers();
                                    // Clearing the flag makes onStreamError advance the index
                                    // immediately; with auto server check on and the index just
                                    // reset to 0, it plays backupModels[1].
                                    firstServerError = false;
                                    onStreamError();
                                }
                            } else {
                                onStreamError();
                            }
                        }
                    });
                    return;


                default:
                    break;
            }

        // Defaults for direct sources: cross-protocol redirects (for example http to https) are
        // followed, connections time out after 8000 ms, and the resolver passes every DataSpec
        // through unchanged.
        JSONObject drmData = null;
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(8 * 1000)
                .setUserAgent(mediaType);
        ResolvingDataSource.Resolver resolver = new ResolvingDataSource.Resolver() {

            @Override
            public DataSpec resolveDataSpec(DataSpec dataSpec) {
                return dataSpec;
            }
        };
        // An "advanced" agent means the URL field holds a JSON object instead of a URL. Its "url"
        // and "mediatype" replace the stream URL and media type. "drm" is handed to
        // MediaSourceHelper. "agent" overrides the user agent, and "headers" becomes the default
        // request properties. On a JSONException the fields applied before it stay in effect and
        // the rest are skipped.
        if (mediaType.equals("advanced") && !StringUtils.isBlank(url)) {
            JSONObject data;
            try {
                data = new JSONObject(url);
                if (!StringUtils.isBlank(data.getString("url")))
                    streamUrl = data.getString("url");
                if (!StringUtils.isBlank(data.optString("mediatype")))
                    mediaType = data.getString("mediatype");
                String finalAgent;
                if ("1".equals(data.optString("acceptSSL"))) {
                    finalAgent = data.getString("acceptSSL");
                    // Certificates and host names pass only when acceptSSL is "1"; this replaces the app-wide defaults
                    TrustManager[] trustAllCerts = new TrustManager[]
                            {
                                    new X509TrustManager() {
                                        @Override
                                        public void checkServerTrusted(X509Certificate[] chain,
                                                                       String authType) throws CertificateException {
                                            if (!finalAgent.equals("1")) {
                                                throw new CertificateException("");
                                            }
                                        }

                                        @Override
                                        public void checkClientTrusted(X509Certificate[] chain,
                                                                       String authType) throws CertificateException {
                                            if (!finalAgent.equals("1")) {
                                                throw new CertificateException("");
                                            }
                                        }

                                        @Override
                                        public X509Certificate[] getAcceptedIssuers() {
                                            return null;
                                        }
                                    }
                            };

                    SSLContext sslContext = null;
                    try {
                        sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

                        HttpsURLConnection.setDefaultSSLSocketFactory(
                                sslContext.getSocketFactory());

                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return finalAgent.equals("1");
                            }
                        });
                    } catch (KeyManagementException | NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                if (!StringUtils.isBlank(data.optString("drm"))) {
                    drmData = data.getJSONObject("drm");
                }
                if (!StringUtils.isBlank(data.optString("agent"))) {
                    factory.setUserAgent(data.getString("agent"));
                }
                if (!StringUtils.isBlank(data.optString("headers"))) {
                    JSONObject headers = data.getJSONObject("headers");
                    factory.setDefaultRequestProperties((HashMap) new Gson().fromJson(headers.toString(), HashMap.class));
                }
                if (!StringUtils.isBlank(data.optString("swap"))) {
                    JSONObject headers = data.getJSONObject("swap");
                    Iterator<String> headersIterator = headers.keys();
                    while (headersIterator.hasNext()) {
                        final String fromData = headersIterator.next();
                        String toData = headers.getString(fromData);
                        AppLog.info("Mira_test: PlayerFragment: swap: %s %s", fromData, toData);
                        // Rewrites request URIs containing the swap key; only the last swap entry stays in use
                        resolver = new ResolvingDataSource.Resolver() {
                            @Override
                            public DataSpec resolveDataSpec(DataSpec dataSpec) {
                                AppLog.info("Mira_test: PlayerFragment: resolver = %s", dataSpec.toString());
                                if (dataSpec.uri != null) {
                                    String oldSegment = dataSpec.uri.toString();
                                    if (oldSegment.contains(fromData)) {
                                        String newSegment = oldSegment.replace(fromData, toData);
                                        return new DataSpec(Uri.parse(newSegment));
                                    }
                                }
                                return dataSpec;
                            }

                        };
                    }
                }
            } catch (JSONException e) {
                AppLog.info("Mira_test: PlayerFragment: JSONException = %s", e.getMessage());
            }
        }
        // Wraps the HTTP factory so that every chunk and playlist request passes through the
        // resolver.
        ResolvingDataSource.Factory sourceFactory = new ResolvingDataSource.Factory(factory, resolver);
        // resetPosition false keeps the player's position, so the SHOW_MODEL seek below applies to
        // the new source.
        player.setMediaSource(MediaSourceHelper.createMediaSource(streamUrl, mediaType, sourceFactory, drmData), false);
        player.prepare();
        if (playerFrame == R.id.player0 && runningLiveModel != null && runningLiveModel.getType() != null) {
            if (runningLiveModel.getType().equals("SHOW_MODEL")) {
                // Only on-demand SHOW_MODEL items resume; live channels start at the live edge.
                // resumePosition comes from the last releasePlayer that saw a positive position.
                player.seekTo(resumePosition);
            }
        }
        player.setPlayWhenReady(true);
        // Attached only when this pass reaches the end; redirect passes return earlier, and
        // releasePlayer removes the listener before the player is released.
        player.addListener(playerListener);
    }

    /**
     * Second stage of a double redirect; it sends the first stage's message with the live id, URL
     * and agent. It plays the resolved pair without rebuilding the backups, so backupIndex and the
     * highlighted server stay as they are. The same staleness checks as the first stage apply.
     */
    private void startSecondDoubleRedirect(String liveId1, String url, String agent, String message) {
        secondDoubleRedirect = new LiveByDoubleRedirectRequest(getContext(), LiveByDoubleRedirectRequest.getClassName() + playerFrame);
        secondDoubleRedirect.fetch(runningLiveModel.getIdLive(), url, agent, message, new LiveByDoubleRedirectRequest.ResultListener() {
            @Override
            public void deliver(String result, String data) {
                AppLog.info("Mira_test: PlayerFragment: initializePlayer: KEY_DOUBLE_REDIRECT 2: result = %s, message = %s", result, message);
                if (secondDoubleRedirect == null || !isCurrentSource(liveId1))
                    return;

                if (result.equals("success")) {
                    LiveModel m = LiveModel.fromJson(data);
                    if (m == null || StringUtils.isBlank(m.getUrl()) || StringUtils.isBlank(m.getAgent())) {
                        onStreamError();
                        return;
                    }
                    playStream(m.getUrl(), m.getAgent(), false);
                } else {
                    onStreamError();
                }
            }
        });
    }

    /**
     * The count arrives as a decimal string and is parsed to a long before ChatUtils formats it.
     */
    private void updateOnlineUsers(ConnectionEvent event) {
        if (onlineUsers != null) {
            AppLog.info("Mira_test: PlayerFragment: getRoomUsersCount response");
            onlineUsers.setText(ChatUtils.formatCount(Long.parseLong(event.getCount())));
        }
    }

    private void refreshLiveAdapter() {
        liveAdapter.notifyDataSetChanged();
    }

    private void muteAudio() {
        setMuted(true);
    }

    /**
     * Keeps page navigation inside the player's WebView and hides the spinner once a page
     * finishes. Only a 404 on the page's own URL counts as a stream failure; errors on
     * subresources are logged or ignored.
     */
    private class PlayerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true stops the system from opening it
            // elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            AppLog.info("Mira_test: PlayerFragment: WebView: error = %s", error.toString());
            // getDescription and getErrorCode exist only from API 23 (M), so older devices log
            // just the error object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error.getDescription() != null) {
                AppLog.info("Mira_test: PlayerFragment: WebView: error getDescription = %s", error.getDescription().toString());
                AppLog.info("Mira_test: PlayerFragment: WebView: error getErrorCode = %s", error.getErrorCode());
            }
        }

        @Override
        public void onReceivedHttpError(
                WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    request != null && request.getUrl() != null && view != null && errorResponse != null && request.getUrl().toString().equals(view.getUrl())) {
                int statusCode = errorResponse.getStatusCode();
                if (statusCode == 404) {
                    AppLog.info("Mira_test: PlayerFragment: WebView: error = %s , url = %s", statusCode, request.getUrl().toString());
                    onStreamError();
                }

            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner whichever page finished, including pages reached by redirect.
            if (loadingBar != null) {
                if (loadingBar.getVisibility() == View.VISIBLE)
                    loadingBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scrolls to one item before the current channel so it does not sit flush against the left
     * edge; for example position 5 scrolls to 4, and position 0 stays at 0 because there is
     * nothing before it.
     */
    private void scrollToCurrent() {
        liveAdapter.notifyDataSetChanged();
        if (scrollPosition != 0)
            liveLayoutManager.scrollToPositionWithOffset(scrollPosition - 1, 0);
        else
            liveLayoutManager.scrollToPositionWithOffset(scrollPosition, 0);
    }


    /**
     * Runs on the UI thread after refreshRunningLiveModel. A changed primary server restarts
     * playback with backups rebuilt. Otherwise only the backup list is refreshed and the running
     * stream keeps playing.
     */
    private void onFirstServerChanged(boolean isServerChanged) {
        if (isServerChanged) {
            AppLog.info("Mira_test: PlayerFragment: refreshRunningLiveModel: first server changed");
            playStream(runningLiveModel.getUrl(), runningLiveModel.getAgent(), true);
        } else {
            AppLog.info("Mira_test: PlayerFragment: refreshRunningLiveModel: first server not changed");
            refreshBackupServers();
        }
    }

    /**
     * Plays a server chosen in the backup list after showing an interstitial. backupIndex is set
     * from the list, so later error rotation continues from the chosen server. Passing false keeps
     * refreshBackupServers from resetting that index to 0.
     */
    private void onBackupServerClick(BackupLiveModel backupLiveModel, int position) {
        AppLog.info("Mira_test: PlayerFragment: serversRecycleAdapter click");
        AdManager.showInterstitial(getActivity());
        if (backupLiveModel != null) {
            backupIndex = backupModels.indexOf(backupLiveModel);
            playStream(backupLiveModel.getUrl(), backupLiveModel.getAgent(), false);
        }
    }

    /**
     * All conditions must hold: API 24 or newer, a device with the picture-in-picture feature, not
     * blocked by AppHelper, and the activity currently in that mode.
     */
    private boolean isInPipMode() {
        return Build.VERSION.SDK_INT >= 24 && getContext() != null && getActivity() != null
                && getContext().getPackageManager() != null
                && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && !AppHelper.isPipBlocked(getContext())
                && getActivity().isInPictureInPictureMode();
    }

    private void onPipClick(View view) {
        if (MyApplication.pipEnabled && getActivity() != null) {
            getActivity().enterPictureInPictureMode();
        }
    }

    /**
     * Switches to a channel picked in the strip. The model JSON is stored in the activity intent
     * under the same LIVE_MODEL key that onCreateView reads from the arguments. A new room is
     * built from the channel id, playback restarts, and the room poll restarts for the main frame.
     */
    private void onLiveSelected(LiveModel l) {
        if (getActivity() == null || l == null)
            return;
        AdManager.showInterstitial(getActivity());
        if (getActivity().getIntent() != null)
            getActivity().getIntent().putExtra("LIVE_MODEL", LiveModel.toJson(l));
        runningLiveModel = l;
        room = new RoomModel(
                runningLiveModel.getIdLive() + "@conference.domainname",
                runningLiveModel.getName(),
                runningLiveModel.getName(),
                runningLiveModel.getName(),
                30,
                1,
                false, runningLiveModel.getIdLive());
        initializeExo();
        if (playerFrame == R.id.player0) {
            requestRoomUsersCount();
        }
    }

    /**
     * A state of zero or less pauses and anything positive plays. An ExoPlayer takes precedence,
     * and the WebView is used only when no player exists.
     */
    private void applyPlaybackState(int playState) {
        if (playState <= 0) {
            if (player != null)
                player.setPlayWhenReady(false);
            else if (webView != null)
                webView.onPause();
        } else {
            if (player != null)
                player.setPlayWhenReady(true);
            else if (webView != null)
                webView.onResume();
        }
    }

    /**
     * Attaches a new adapter with the selection callback and scrolls one item before the current
     * channel, as scrollToCurrent does.
     */
    private void setLiveAdapter(ArrayList<LiveModel> filteredModels, int index) {
        liveAdapter = new LiveSmallAdapter(getActivity(), filteredModels, this::onLiveSelected);
        channelList.setAdapter(liveAdapter);
        if (index != 0)
            liveLayoutManager.scrollToPositionWithOffset(index - 1, 0);
        else
            liveLayoutManager.scrollToPositionWithOffset(index, 0);
    }

    /**
     * Runs on the worker thread from setupLiveList. The favourite topic is loaded by topic; any
     * other topic is filtered by both type and topic. It then finds the running channel's index,
     * and the last match wins when ids repeat. For example, if ids [a, b, c] are loaded and c is
     * playing, index 2 is passed on and the strip scrolls to index 1.
     */
    private void loadLiveList() {
        ArrayList<LiveModel> filteredModels;

        if (runningLiveModel.getIdTopic().equals(FragmentConstants.FAVOURITE_TOPIC))
            filteredModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getLivesByTopic(FragmentConstants.FAVOURITE_TOPIC);
        else
            filteredModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().searchByTypeAndTopic(runningLiveModel.getType(), runningLiveModel.getIdTopic());
        int scrollPosition = 0;
        for (int index = 0; index < filteredModels.size(); index++) {
            if (filteredModels.get(index) != null && filteredModels.get(index).getIdLive() != null && filteredModels.get(index).getIdLive().equals(runningLiveModel.getIdLive()))
                scrollPosition = index;
        }
        // The fragment may have detached during the query; without an activity there is no UI
        // thread to post to.
        if (getActivity() == null)
            return;
        final ArrayList<LiveModel> finalFilteredModels = filteredModels;
        final int finalScrollPosition = scrollPosition;
        getActivity().runOnUiThread(() -> setLiveAdapter(finalFilteredModels, finalScrollPosition));
    }


    /**
     * Central failover for ExoPlayer errors, WebView 404s and failed redirects. An unactivated
     * install whose URL has no MIME type gets its running agent switched to web-player. With more
     * than one server, the first error of a streak replays the current server. Later errors
     * advance the index cyclically when auto server check is on, replaying at once; with it off,
     * the same server is retried after 3000 ms. Without backups the running model is retried after
     * 3000 ms.
     */
    public void onStreamError() {
        AppLog.info("Mira_test: PlayerFragment: onStreamError");
        buttonsLayout.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);


        if (getContext() != null && !PrefsStore.isActivated(getContext()) && StringUtils.isBlank(ActivateFragment.getMimeType(getContext(), runningLiveModel.getUrl()))) {
            // Only the running model changes, so the switch reaches the no-backup retry below;
            // entries already in backupModels keep their agents.
            runningLiveModel.setAgent("web-player");
            if (getContext() != null && AppHelper.isFullscreenEnabled(getContext()) && LiveActivity.getInstance() != null)
                LiveActivity.getInstance().enterFullscreen(true);
        }
        if (backupModels != null && backupModels.size() > 1) {
            AppLog.info("Mira_test: PlayerFragment: firstServerError = %s", firstServerError);
            if (!firstServerError) {
                if (localSettings.isAutoServerCheck()) {
                    if (toastPending) {
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getContext(), getResources().getString(R.string.message_cheak_servers), Toast.LENGTH_SHORT).show();
                        }
                        toastPending = false;
                    }
                    AppLog.info("Mira_test: PlayerFragment: old index = %s", backupIndex);
                    // Wraps to the start; with 3 servers, index 2 becomes 3, which is not below
                    // the size, so it goes back to 0.
                    backupIndex = backupIndex + 1;
                    if (backupIndex >= backupModels.size())
                        backupIndex = 0;
                    AppLog.info("Mira_test: PlayerFragment: new index = %s", backupIndex);
                    if (backupAdapter != null)
                        backupAdapter.setSelectedPosition(backupIndex);

                }
            } else
                firstServerError = false;
            if (localSettings.isAutoServerCheck())
                playStream(backupModels.get(backupIndex).getUrl(), backupModels.get(backupIndex).getAgent(), false);
            else
                retryStreamDelayed(backupModels.get(backupIndex).getUrl(), backupModels.get(backupIndex).getAgent(), false);
        } else
            retryStreamDelayed(runningLiveModel.getUrl(), runningLiveModel.getAgent(), false);
    }


    public void pausePlayer() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Tears down every source of pending playback so that a new source can start cleanly. A
     * position is saved only when positive, so a reset player does not overwrite a good one. Each
     * redirect request is cancelled by its per-frame tag and its field is set to null, and that
     * null makes any late callback return. The retry and the WebView are cleared the same way.
     */
    public void releasePlayer() {
        AppLog.info("Mira_test: PlayerFragment: releasePlayer");
        if (player != null) {
            if (player.getCurrentPosition() > 0)
                resumePosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        if (redirectHelper != null) {
            RequestManager.getInstance(getContext()).cancelRequest(LiveByRedirectRequest.getClassName() + playerFrame);
            redirectHelper = null;
        }
        if (doubleRedirectWeb != null) {
            doubleRedirectWeb.stop();
            doubleRedirectWeb = null;
        }
        if (doubleRedirect != null) {
            RequestManager.getInstance(getContext()).cancelRequest(UrlJsonRequester.getClassName() + playerFrame);
            doubleRedirect = null;
        }
        if (secondDoubleRedirect != null) {
            RequestManager.getInstance(getContext()).cancelRequest(LiveByDoubleRedirectRequest.getClassName() + playerFrame);
            secondDoubleRedirect = null;
        }
        if (allStreamsRedirect != null) {
            RequestManager.getInstance(getContext()).cancelRequest(AllStreamsRedirectRequest.getTag() + playerFrame);
            allStreamsRedirect = null;
        }


        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            // Loading an empty URL clears the page that was playing, since stopLoading alone would
            // leave it running.
            webView.loadUrl("");
            webView = null;
        }
    }

    /**
     * Order matters: release first so that initializePlayer builds a fresh player, and rebuild
     * backups last, which resets backupIndex to 0 for the new source.
     */
    public void playStream(final String url, String agent, boolean shouldUseBackups) {
        releasePlayer();
        initializePlayer(url, agent);
        if (shouldUseBackups)
            refreshBackupServers();
    }

    /**
     * Replaces retryHandler with a handler on the calling thread's looper and replays after 3000
     * ms; a releasePlayer in the meantime sets the field to null and cancels its messages.
     */
    public void retryStreamDelayed(final String url, final String agent, final boolean shouldUseBackups) {
        retryHandler = new Handler();
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (retryHandler != null)
                    playStream(url, agent, shouldUseBackups);
            }
        }, 3000);
    }

    public void setFullscreenIcon(Drawable newIcon) {
        if (fullscreenButton != null) {
            fullscreenButton.setBackground(newIcon);
        }
    }

    /**
     * live is the running model object itself, so when a last URL and agent exist,
     * runningLiveModel takes them as well as the returned value.
     */
    public LiveModel getLiveWithSource() {
        LiveModel live = runningLiveModel;
        if (!StringUtils.isBlank(lastUrl) && !StringUtils.isBlank(lastAgent)) {
            live.setAgent(lastAgent);
            live.setUrl(lastUrl);
        }
        return live;
    }

    public LiveModel getRunningLiveModel() {
        return runningLiveModel;
    }

    public RoomModel getRoom() {
        return room;
    }


    /**
     * Inflates the player layout, wires the controller views, and prepares settings and listeners
     * before any playback starts. It then reads the frame and channel from the arguments and sets
     * up the frame-specific controls. Playback itself starts later, from onStart or onResume
     * through resumePlayback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View videoView = inflater.inflate(R.layout.fragment_player, container, false);
        instance = this;
        playerView = (PlayerView) videoView.findViewById(R.id.video_view);

        controlView = playerView.findViewById(R.id.exo_controller);
        artwork = playerView.findViewById(R.id.exo_artwork);
        onlineUsers = controlView.findViewById(R.id.exo_online_users);
        serverQuality = controlView.findViewById(R.id.server_quality);
        fullscreenButton = (ImageButton) controlView.findViewById(R.id.exo_fullscreen_icon);
        volumeButton = (ImageButton) controlView.findViewById(R.id.exo_volume);
        controlView.findViewById(R.id.exo_quality_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    MediaSourceHelper.showDialog(player, trackSelector, getActivity().getSupportFragmentManager());
                }
            }
        });
        loadingBar = (ProgressBar) controlView.findViewById(R.id.indeterminateBar);
        buttonsLayout = (FlexboxLayout) controlView.findViewById(R.id.buttons_linearlayout);
        durationLayout = (LinearLayout) controlView.findViewById(R.id.duration_linear_layout);
        channelList = (RecyclerView) controlView.findViewById(R.id.recycleview);
        backupList = (RecyclerView) controlView.findViewById(R.id.backup_recycleview);
        backupTitle = (TextView) controlView.findViewById(R.id.backup_title);
        // Runs before any player exists, so trackSelector and seekSpeed are ready for the first
        // initializePlayer.
        updatePlayerSettings();
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                // Reacts only to the settings key; other preference writes in the same file are
                // ignored.
                if (key.equals("KEY_LOCAL_SETTINGS")) {
                    updatePlayerSettings();
                }
            }
        };

        playerListener = new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                AppLog.info("Mira_test: PlayerFragment: ExoPlaybackException = %s", error.toString());
                AppLog.info("Mira_test: PlayerFragment: ExoPlaybackException getErrorCodeName = %s", error.getErrorCodeName());
                AppLog.info("Mira_test: PlayerFragment: ExoPlaybackException toBundle = %s", error.toBundle());
                AppLog.info("Mira_test: PlayerFragment: ExoPlaybackException errorCode = %s", error.errorCode);
                AppLog.info("Mira_test: PlayerFragment: ExoPlaybackException backupIndex = %s", backupIndex);
                onStreamError();
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                // While a player is playing, buffering changes leave the controls as they are; the
                // spinner toggles only before playback starts.
                if (player == null || player.isPlaying())
                    return;
                if (isLoading) {
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean _isPlaying) {
                AppLog.info("Mira_test: PlayerFragment: onIsPlayingChanged isPlaying= %s", _isPlaying);
                // Playback started, so the failure streak ends: the quality label is set, radio
                // channels show their image, and both flags reset so that the next error first
                // replays the same server and can toast again.
                if (_isPlaying) {
                    if (serverQuality != null)
                        serverQuality.setText(MediaSourceHelper.getQualityLabel(player));
                    if (runningLiveModel != null) {
                        if (!StringUtils.isBlank(runningLiveModel.getType()) && runningLiveModel.getType().equals("radio")) {
                            if (!StringUtils.isBlank(runningLiveModel.getImgUrl()) && getContext() != null && AppHelper.isImagesEnabled(getContext())
                                    && artwork != null) {
                                Glide.with(getContext()).load(runningLiveModel.getImgUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(artwork);
                                artwork.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    loadingBar.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    toastPending = true;
                    firstServerError = true;
                }
            }
        };

        volumeButton.setOnClickListener(this::onVolumeClick);
        volumeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getContext() != null) {
                    // ADJUST_SAME with FLAG_SHOW_UI only opens the system volume panel for the
                    // music stream without changing the level.
                    AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            }
        });


        Bundle startParameters = getArguments();
        if (startParameters != null) {
            // A non-main frame announces itself; every registered fragment in another frame then
            // mutes through the PlayerFrameEvent handler, and this fragment is not registered yet,
            // since that happens in onStart.
            if (startParameters.containsKey("KEY_MULTY_PLAYER_FRAME")) {
                playerFrame = startParameters.getInt("KEY_MULTY_PLAYER_FRAME");
                if (playerFrame != R.id.player0)
                    EventBus.getDefault().post(new PlayerFrameEvent(playerFrame));
            }
            if (startParameters.containsKey("LIVE_MODEL")) {
                runningLiveModel = LiveModel.fromJson(startParameters.getString("LIVE_MODEL"));
                // M3U entries go through LiveModel.resolveUrls before use.
                if (!StringUtils.isBlank(runningLiveModel.getType()) && runningLiveModel.getType().equals("M3U_MODEL"))
                    runningLiveModel = LiveModel.resolveUrls(getContext(), runningLiveModel);
                // The room id is the live id plus the conference suffix; onMessageEvent for
                // ConnectionEvent matches incoming events against the same form.
                room = new RoomModel(
                        runningLiveModel.getIdLive() + "@conference.domainname",
                        runningLiveModel.getName(),
                        runningLiveModel.getName(),
                        runningLiveModel.getName(),
                        30,
                        1,
                        false, runningLiveModel.getIdLive());
            }
        }

        if (playerFrame == R.id.player0) {
            fullscreenButton.setOnClickListener(PlayerFragment::onFullscreenClick);
            try {
                // The global flag is set only when picture-in-picture is available and not
                // blocked; exitPlayer reads it to decide whether the background service is needed.
                if (Build.VERSION.SDK_INT >= 24 && getContext() != null && getContext().getPackageManager() != null
                        && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                        && !AppHelper.isPipBlocked(getContext()))
                    {
                    MyApplication.pipEnabled = true;
                    controlView.findViewById(R.id.exo_pip).setOnClickListener(this::onPipClick);
                }
                else
                    controlView.findViewById(R.id.exo_pip).setVisibility(View.GONE);
            } catch (Throwable t) {
                AppLog.info("Mira_test: PlayerFragment: enterPictureInPictureMode: error = %s", t.getMessage());
            }
            playerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restarts the room poll after a tick skipped its request because the
                    // controller was hidden.
                    if (!roomRequestSent)
                        requestRoomUsersCount();
                }
            });
        } else {
            // Secondary frames replace fullscreen with a button that opens the frame picker, and
            // they hide picture-in-picture.
            Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_television_classic_black_24dp, null);
            fullscreenButton.setImageDrawable(icon);
            fullscreenButton.setOnClickListener(this::onTelevisionClick);
            controlView.findViewById(R.id.exo_pip).setVisibility(View.GONE);
        }
        return videoView;
    }

    @Override
    public void onDestroy() {
        AppLog.info("Mira_test: PlayerFragment: onDestroy");
        // Releases everything still pending; for the main frame it also cancels notification id 1.
        releasePlayer();
        if (playerFrame == R.id.player0 && getContext() != null)
            NotificationHelper.cancelNotification(getContext(), 1);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ConnectionEvent event) {
        if (playerFrame == R.id.player0) {
            if (event != null && !ChatUtils.isBlank(event.getAction())
                    && !StringUtils.isBlank(event.getRoom()) && !StringUtils.isBlank(runningLiveModel.getIdLive()) && "BROADCAST__ROOM_OCCUPANTS_UPDATED".equals(event.getAction())
                    && event.getRoom().equals(runningLiveModel.getIdLive() + "@conference.domainname")) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> updateOnlineUsers(event));
            }
        }
    }

    @Override
    public void onPause() {
        AppLog.info("Mira_test: PlayerFragment: onPause");
        // Up to API 23 playback stops in onPause. From API 24 a paused fragment can still be
        // visible in multi-window, so playback stops in onStop instead, and onResume and onStart
        // mirror this.
        if (Util.SDK_INT <= 23)
            exitPlayer();
        // The room poll stops on every pause, whatever the API level.
        if (playerFrame == R.id.player0)
            stopRoomTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23)
            resumePlayback();
        // Coming back to the foreground ends any SwipOutService started by exitPlayer, since the
        // fragment plays the stream itself again, and it restarts the room poll.
        if (playerFrame == R.id.player0) {
            try {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), SwipOutService.class);
                    getContext().stopService(intent);
                }
            } catch (Exception e) {
            }
            requestRoomUsersCount();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus registration and the preferences listener are tied to the visible lifetime, so
        // events and setting changes are ignored while stopped.
        EventBus.getDefault().register(this);
        if (getContext() != null) {
            getContext().getSharedPreferences(PrefsStore.PREFS_NAME, 0).registerOnSharedPreferenceChangeListener(prefsListener);
        }
        if (Util.SDK_INT > 23)
            resumePlayback();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (getContext() != null) {
            getContext().getSharedPreferences(PrefsStore.PREFS_NAME, 0).unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        if (Util.SDK_INT > 23) {
            exitPlayer();
        }
        super.onStop();
    }

    /**
     * Hides or shows the controller and its labels. When shown, the channel strip and the online
     * count come back only for live types (not SHOW_MODEL or M3U_MODEL), matching
     * updateViewVisibility.
     */
    public void setOverlayHidden(boolean isHidden) {
        if (isHidden) {
            if (controlView != null)
                controlView.setVisibility(View.GONE);
            if (channelList != null)
                channelList.setVisibility(View.GONE);
            if (onlineUsers != null)
                onlineUsers.setVisibility(View.GONE);
            if (serverQuality != null)
                serverQuality.setVisibility(View.GONE);
        } else {
            if (controlView != null)
                controlView.setVisibility(View.VISIBLE);
            if (serverQuality != null)
                serverQuality.setVisibility(View.VISIBLE);
            if (runningLiveModel.getType() != null) {
                if (!runningLiveModel.getType().equals("SHOW_MODEL") && !runningLiveModel.getType().equals("M3U_MODEL")) {
                    if (channelList != null)
                        channelList.setVisibility(View.VISIBLE);
                    if (onlineUsers != null)
                        onlineUsers.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sends a leave request for the main frame when the same conditions hold as for the room poll.
     * The user id is sent without the room id. Any pending leave request with the same tag is
     * cancelled first.
     */
    public void leaveRoom() {
        if (playerFrame == R.id.player0) {
            if (runningLiveModel != null && runningLiveModel.getType() != null && !runningLiveModel.getType().equals("SHOW_MODEL") && !runningLiveModel.getType().equals("M3U_MODEL")
                    && getContext() != null && PrefsStore.isActivated(getContext())) {
                AppLog.info("Mira_test: PlayerFragment: leaveRoom");
                if (PrefManager.getUserInfo(getContext()) != null && !StringUtils.isBlank(PrefManager.getUserInfo(getContext()).getId()) && room != null && !StringUtils.isBlank(room.getId())) {
                    RequestManager.getInstance(getContext()).cancelRequest(LeaveRoomRequest.getDefaultTag());
                    LeaveRoomRequest listRequest = new LeaveRoomRequest(getContext(), LeaveRoomRequest.getDefaultTag());
                    listRequest.leaveRoom(PrefManager.getUserInfo(getContext()).getId());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic refreshLiveByTopic) {
        if (getActivity() != null && getContext() != null && MyApplication.userAgent.equals("FG")
                && refreshLiveByTopic != null && !StringUtils.isBlank(refreshLiveByTopic.getType()) && !StringUtils.isBlank(refreshLiveByTopic.getTopic())
                && runningLiveModel != null && !StringUtils.isBlank(runningLiveModel.getType()) && !StringUtils.isBlank(runningLiveModel.getIdTopic()) && !StringUtils.isBlank(runningLiveModel.getIdLive())
                && refreshLiveByTopic.getType().equals(runningLiveModel.getType()) && refreshLiveByTopic.getTopic().equals(runningLiveModel.getIdTopic())) {
            AppLog.info("Mira_test: PlayerFragment: RefreshLiveByTopic: %s", refreshLiveByTopic.getTopic());
            ArrayList<LiveModel> filteredModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().searchByTypeAndTopic(runningLiveModel.getType(), runningLiveModel.getIdTopic());
            for (int index = 0; index < filteredModels.size(); index++) {
                if (filteredModels.get(index) != null && !StringUtils.isBlank(filteredModels.get(index).getUrl())
                        && !StringUtils.isBlank(filteredModels.get(index).getAgent()) && !StringUtils.isBlank(filteredModels.get(index).getIdLive())
                        && filteredModels.get(index).getIdLive().equals(runningLiveModel.getIdLive())) {
                    scrollPosition = index;
                    refreshRunningLiveModel(filteredModels.get(index));
                }
            }
            updateLiveList(filteredModels);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshFavourite refreshFavourite) {
        if (getActivity() != null && getContext() != null && MyApplication.userAgent.equals("FG")
                && refreshFavourite != null && !StringUtils.isBlank(refreshFavourite.getCategory()) && refreshFavourite.getCategory().equals("live_fav")
                && runningLiveModel != null && !StringUtils.isBlank(runningLiveModel.getIdTopic()) && !StringUtils.isBlank(runningLiveModel.getIdLive()) && runningLiveModel.getIdTopic().equals(FragmentConstants.FAVOURITE_TOPIC)) {
            AppLog.info("Mira_test: PlayerFragment: RefreshFavourite");
            ArrayList<LiveModel> filteredModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getLivesByTopic(FragmentConstants.FAVOURITE_TOPIC);
            for (int index = 0; index < filteredModels.size(); index++) {
                if (filteredModels.get(index) != null && !StringUtils.isBlank(filteredModels.get(index).getUrl())
                        && !StringUtils.isBlank(filteredModels.get(index).getAgent()) && !StringUtils.isBlank(filteredModels.get(index).getIdLive())
                        && filteredModels.get(index).getIdLive().equals(runningLiveModel.getIdLive())) {
                    scrollPosition = index;
                    if (!filteredModels.get(index).getAgent().equals("all_streams_redirect"))
                        refreshRunningLiveModel(filteredModels.get(index));
                }
            }
            updateLiveList(filteredModels);

        }
    }

    /**
     * Only the main frame has a strip. Items are replaced from the calling background thread, and
     * the repaint and scroll are posted to the UI thread.
     */
    private void updateLiveList(ArrayList<LiveModel> filteredModels) {
        if (playerFrame == R.id.player0)
            if (liveAdapter != null && liveLayoutManager != null) {
                liveAdapter.setItems(filteredModels);
                try {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(this::scrollToCurrent);
                } catch (Throwable ignored) {
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveSingle refreshLive) {
        if (refreshLive != null && refreshLive.getModel() != null && !StringUtils.isBlank(refreshLive.getModel().getIdLive())
                && runningLiveModel != null && !StringUtils.isBlank(runningLiveModel.getIdLive())) {
            if (playerFrame == R.id.player0)
                if (liveAdapter != null && liveAdapter.refreshItem(refreshLive.getModel())) {
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(this::refreshLiveAdapter);
                }
            AppLog.info("Mira_test: PlayerFragment: refreshLiveSingle");
            if (!StringUtils.isBlank(refreshLive.getModel().getUrl()) && !StringUtils.isBlank(refreshLive.getModel().getAgent())
                    && refreshLive.getModel().getIdLive().equals(runningLiveModel.getIdLive())) {
                refreshRunningLiveModel(refreshLive.getModel());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded m3uDownloaded) {
        if (!MyApplication.userAgent.equals("FG")) {
            AppLog.info("Mira_test: PlayerFragment: M3uDownloaded");
            if (runningLiveModel != null && !StringUtils.isBlank(runningLiveModel.getIdLive()) && getActivity() != null && getContext() != null) {
                LiveModel liveModel = LiveDatabase.getInstance(getContext()).liveDao().getLiveById(runningLiveModel.getIdLive());
                if (liveModel != null && !StringUtils.isBlank(liveModel.getUrl()) && !StringUtils.isBlank(liveModel.getAgent())) {
                    refreshRunningLiveModel(liveModel);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerFrameEvent playerFrameEvent) {
        if (playerFrameEvent.getFrame() != playerFrame) {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(this::muteAudio);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(PlaybackEvent playbackEvent) {
        applyPlaybackState(playbackEvent.getState());
    }


}
