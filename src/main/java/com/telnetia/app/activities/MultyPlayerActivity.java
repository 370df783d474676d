/*
 * Shows a grid of two to five player slots, with the count taken from the "KEY_DATA" extra.
 * Clicking a slot opens a multi-player dialog for that slot, and the content type it asks for
 * depends on MyApplication.userAgent. The activity holds audio focus from onCreate to onDestroy
 * and passes focus changes on as PlaybackEvent. While started, it listens for
 * CloseLiveFragmentDialog events to stop a chosen slot from taking focus and to apply fullscreen
 * again.
 */
package com.telnetia.app.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.models.event.CloseLiveFragmentDialog;

import events.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.dialogs.DialogLauncher;

import app.util.WindowHelper;

public class MultyPlayerActivity extends androidx.appcompat.app.AppCompatActivity implements
        AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;

    /**
     * When the event marks a slot as chosen, that slot can no longer take focus, in either touch
     * or key mode. Fullscreen is applied again whether or not a slot was chosen.
     */
    private void handleCloseDialog(CloseLiveFragmentDialog event) {
        if (event.isChooesd()) {
            findViewById(event.getPlayerId()).setFocusable(false);
            findViewById(event.getPlayerId()).setFocusableInTouchMode(false);
        }
        WindowHelper.enterFullScreen(getWindow());
    }

    /**
     * The slot id goes to the dialog along with the type, tying each dialog to the clicked slot.
     */
    private void bindTabClick(final int tabId) {
        findViewById(tabId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user agent of "FG" asks for "tv" content; any other value asks for
                // "M3U_MODEL".
                if (MyApplication.userAgent.equals("FG")) {
                    DialogLauncher.showMultiPlayerDialog(MultyPlayerActivity.this,
                            "tv", tabId, getSupportFragmentManager());
                } else {
                    DialogLauncher.showMultiPlayerDialog(MultyPlayerActivity.this,
                            "M3U_MODEL", tabId, getSupportFragmentManager());
                }
            }
        });
    }

    private void setupLayout(int playerCount) {

        // Counts 2 to 4 share one layout: 2 hides the bottom row, 3 hides the player_two frame and
        // binds slots one, three and four, and 4 binds all four slots. Count 5 uses its own
        // layout. Any other count sets no layout, leaving the activity empty.
        switch (playerCount) {
            case 2:
                setContentView(R.layout.activity_multy_player);
                WindowHelper.enterFullScreen(getWindow());
                bindTabClick(R.id.player_one);
                bindTabClick(R.id.player_two);
                findViewById(R.id.bottom_players).setVisibility(View.GONE);
                break;
            case 3:
                setContentView(R.layout.activity_multy_player);
                WindowHelper.enterFullScreen(getWindow());
                bindTabClick(R.id.player_one);
                bindTabClick(R.id.player_three);
                bindTabClick(R.id.player_four);
                findViewById(R.id.player_two_frame).setVisibility(View.GONE);
                break;
            case 4:
                setContentView(R.layout.activity_multy_player);
                WindowHelper.enterFullScreen(getWindow());
                bindTabClick(R.id.player_one);
                bindTabClick(R.id.player_two);
                bindTabClick(R.id.player_three);
                bindTabClick(R.id.player_four);
                break;
            case 5:
                setContentView(R.layout.activity_multy_player_five);
                WindowHelper.enterFullScreen(getWindow());
                bindTabClick(R.id.player_one);
                bindTabClick(R.id.player_two);
                bindTabClick(R.id.player_three);
                bindTabClick(R.id.player_four);
                bindTabClick(R.id.player_five);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        EventBus.getDefault().post(new PlaybackEvent(focusChange));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without KEY_DATA, setupLayout is never called and no layout is set.
            if (bundle.containsKey("KEY_DATA")) {
                int tabCount = bundle.getInt("KEY_DATA");
                setupLayout(tabCount);
            }
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Request audio focus for playback
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    protected void onDestroy() {
        // Gives up the focus requested in onCreate.
        audioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(CloseLiveFragmentDialog event) {
        // The view changes run on the main thread whichever thread posted the event.
        runOnUiThread(() -> handleCloseDialog(event));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so close events are handled only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
