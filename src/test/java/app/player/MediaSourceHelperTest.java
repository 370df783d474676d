/*
 * Checks which ExoPlayer MediaSource type MediaSourceHelper.createMediaSource returns for a URL
 * and a format string, and that passing DRM JSON still gives a DASH source. Each case builds with
 * a fresh DefaultHttpDataSource.Factory, and the helper passes null as the DRM argument.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media source the player builds for a channel's agent (format) and URL. */
@RunWith(RobolectricTestRunner.class)
public class MediaSourceHelperTest {
    /**
     * Shorthand for the case without DRM: null goes as the fourth argument.
     */
    private static MediaSource source(String url, String format) {
        return MediaSourceHelper.createMediaSource(url, format, new DefaultHttpDataSource.Factory(), null);
    }

    @Test
    public void aGivenFormatWinsOverTheUrl() {
        // Each URL's extension names a different format from the one passed, so these assertions
        // show that the format argument decides.
        assertTrue(source("http://127.0.0.1/a.mp4", "hls") instanceof HlsMediaSource);
        assertTrue(source("http://127.0.0.1/a.m3u8", "dash") instanceof DashMediaSource);
        assertTrue(source("http://127.0.0.1/a.mpd", "ss") instanceof SsMediaSource);
    }

    @Test
    public void anyOtherAgentGuessesTheFormatFromTheUrl() {
        // The extension match ignores case and the query string here: ".M3U8?x=1" still gives HLS.
        // "mp4", "1", "" and "mp3" are not among the formats used in the first test, so the URL
        // decides.
        assertTrue(source("http://127.0.0.1/live/a.M3U8?x=1", "mp4") instanceof HlsMediaSource);
        assertTrue(source("http://127.0.0.1/media/ss/clip.ism/Manifest", "1") instanceof SsMediaSource);
        assertTrue(source("http://127.0.0.1/media/dash/clip.mpd", "") instanceof DashMediaSource);
        assertTrue(source("http://127.0.0.1/radio/music1.mp3", "mp3") instanceof ProgressiveMediaSource);
        // A null URL does not throw. It yields a media item whose URI is the empty string.
        assertEquals("", source(null, "mp3").getMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void advancedDrmNeedsBothAUuidAndALicence() throws Exception {
        // a Widevine UUID without a licence URL plays without DRM; ClearKey brings its own keys
        MediaSource plain = MediaSourceHelper.createMediaSource("http://127.0.0.1/a.mpd", "dash", new DefaultHttpDataSource.Factory(),
                new JSONObject("{\"uuid\":\"WIDEVINE_UUID\"}"));
        // Only the source type is asserted for both DRM objects, not how DRM is set up on it.
        assertTrue(plain instanceof DashMediaSource);
        MediaSource clear = MediaSourceHelper.createMediaSource("http://127.0.0.1/a.mpd", "dash", new DefaultHttpDataSource.Factory(),
                new JSONObject("{\"uuid\":\"CLEARKEY_UUID\",\"clearkey\":\"a1:b2\"}"));
        assertTrue(clear instanceof DashMediaSource);
    }
}
