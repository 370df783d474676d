/*
 * Builds ExoPlayer media sources for a URL with optional DRM settings, opens a quality picker, and
 * maps the current video height to a label. createMediaSource first turns the JSON DRM config into
 * a DefaultDrmSessionManager through buildDrmConfig. It then picks an HLS, SmoothStreaming, DASH
 * or progressive factory, either from the explicit format or, failing that, from extensions found
 * in the URL. When a manager was built, each factory gets a provider lambda that returns that same
 * manager. All members are static and no state is kept between calls.
 */
package app.player;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.UUID;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import app.log.AppLog;

import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSourceHelper {

    /**
     * Opens the dialog only when the track selector has mapped track info, which is null until
     * tracks for the current media have been selected. Before that point the call does nothing.
     */
    public static void showDialog(ExoPlayer request, DefaultTrackSelector playbackInfo, FragmentManager fragmentManager) {
        if (playbackInfo.getCurrentMappedTrackInfo() != null) {
            QualityDialog qualityDialog = QualityDialog.newInstance(request,
                    MediaSourceHelper::onDialogClick);
            qualityDialog.show(fragmentManager, null);
        }
    }

    private static void onDialogClick(DialogInterface dialogInterface) {

    }



    /**
     * format "hls", "ss" or "dash" forces the source type, and any other value falls back to
     * guessing from the URL. dataSource loads every kind of source, and a null drmConfig means no
     * DRM provider is installed.
     */
    public static MediaSource createMediaSource(String url, String format, DataSource.Factory dataSource, JSONObject drmConfig) {

        // A blank URL becomes "", so Uri.parse and the lowercase checks below work on a non-null
        // string.
        if (StringUtils.isBlank(url)) {
            url = "";
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        // Null when drmConfig is missing, the SDK is too old, or either the scheme UUID or the
        // license callback could not be built. Each branch tests this to decide whether to install
        // a DRM provider.
        DefaultDrmSessionManager drmManager = buildDrmConfig(drmConfig);
        MediaSource mediaSource;
        switch (format) {
            case "hls":
                if (drmManager != null) {
                    mediaSource = new HlsMediaSource.Factory(dataSource)
                            .setDrmSessionManagerProvider((MediaItem item) -> hlsDrm(drmManager, item))
                            .createMediaSource(mediaItem);
                } else {
                    mediaSource = new HlsMediaSource.Factory(dataSource)
                            .createMediaSource(mediaItem);
                }
                break;
            case "ss":
                if (drmManager != null) {
                    mediaSource = new SsMediaSource.Factory(dataSource)
                            .setDrmSessionManagerProvider((MediaItem item) -> ssDrm(drmManager, item))
                            .createMediaSource(mediaItem);
                } else {
                    mediaSource = new SsMediaSource.Factory(dataSource)
                            .createMediaSource(mediaItem);
                }
                break;
            case "dash":
                if (drmManager != null) {
                    mediaSource = new DashMediaSource.Factory(dataSource)
                            .setDrmSessionManagerProvider((MediaItem item) -> dashDrm(drmManager, item))
                            .createMediaSource(mediaItem);
                } else {
                    mediaSource = new DashMediaSource.Factory(dataSource)
                            .createMediaSource(mediaItem);
                }
                break;
            default:
                // Guess format from url
                if (url.toLowerCase().contains(".m3u8".toLowerCase()) || url.toLowerCase().contains(".m3u".toLowerCase())) {
                    if (drmManager != null) {
                        mediaSource = new HlsMediaSource.Factory(dataSource)
                                .setDrmSessionManagerProvider((MediaItem item) -> hlsUrlDrm(drmManager, item))
                                .createMediaSource(mediaItem);
                    } else {
                        mediaSource = new HlsMediaSource.Factory(dataSource)
                                .createMediaSource(mediaItem);
                    }
                } else if (url.toLowerCase().contains(".isml".toLowerCase()) || url.toLowerCase().contains(".ism".toLowerCase())) {
                    if (drmManager != null) {
                        mediaSource = new SsMediaSource.Factory(dataSource)
                                .setDrmSessionManagerProvider((MediaItem item) -> ssUrlDrm(drmManager, item))
                                .createMediaSource(mediaItem);
                    } else {
                        mediaSource = new SsMediaSource.Factory(dataSource)
                                .createMediaSource(mediaItem);
                    }
                } else if (url.toLowerCase().contains(".mpd".toLowerCase())) {
                    if (drmManager != null) {
                        mediaSource = new DashMediaSource.Factory(dataSource)
                                .setDrmSessionManagerProvider((MediaItem item) -> dashUrlDrm(drmManager, item))
                                .createMediaSource(mediaItem);
                    } else {
                        mediaSource = new DashMediaSource.Factory(dataSource)
                                .createMediaSource(mediaItem);
                    }
                } else {
                    if (drmManager != null) {
                        mediaSource = new ProgressiveMediaSource.Factory(dataSource)
                                .setDrmSessionManagerProvider((MediaItem item) -> progressiveDrm(drmManager, item))
                                .createMediaSource(mediaItem);
                    } else {
                        mediaSource = new ProgressiveMediaSource.Factory(dataSource)
                                .createMediaSource(mediaItem);
                    }
                }
                break;
        }

        return mediaSource;
    }

    /**
     * This helper and the six below ignore the item and return the captured manager, so every item
     * a source loads shares one DRM session manager.
     */
    private static DrmSessionManager progressiveDrm(DefaultDrmSessionManager drmManager, MediaItem item) {
        return drmManager;
    }

    private static DrmSessionManager dashUrlDrm(DefaultDrmSessionManager drmManager, MediaItem item) {
        return drmManager;
    }

    private static DrmSessionManager ssUrlDrm(DefaultDrmSessionManager drmManager, MediaItem item) {
        return drmManager;
    }

    private static DrmSessionManager hlsUrlDrm(DefaultDrmSessionManager drmManager, MediaItem item) {
        return drmManager;
    }

    private static DrmSessionManager hlsDrm(DefaultDrmSessionManager drmManager, MediaItem item) {
        return drmManager;
    }

    private static DrmSessionManager ssDrm(DefaultDrmSessionManager drmManager, MediaItem item) {
        return drmManager;
    }

    private static DrmSessionManager dashDrm(DefaultDrmSessionManager drmManager, MediaItem item) {
        return drmManager;
    }

    /**
     * Reads "license", "headers", "keyRequestParameters", "uuid" and "clearkey" from the config.
     * It returns a manager only when both a scheme UUID and a license callback come out of them,
     * and returns null otherwise. Each step catches and logs its own JSONException, so a malformed
     * field does not stop the later steps.
     */
    private static DefaultDrmSessionManager buildDrmConfig(JSONObject drmConfig) {
        // Framework MediaDrm playback needs API 18 (JELLY_BEAN_MR2), so older devices get no DRM
        // manager.
        if (drmConfig == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }

        MediaDrmCallback drmCallback = null;
        UUID uuid = null;
        // Starts empty so the builder still receives a non-null map when the config has no key
        // request parameters.
        HashMap<String, String> keyRequestParams = new HashMap<>();

        // 1. Build callback
        try {
            // optString yields "" for a missing key instead of throwing, so this check gates the
            // getString call below.
            if (!StringUtils.isBlank(drmConfig.optString("license"))) {
                String licenceUrl = drmConfig.getString("license");
                // License requests may follow redirects between http and https, and connecting
                // gives up after 8000 ms.
                DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                        .setAllowCrossProtocolRedirects(true)
                        .setConnectTimeoutMs(8000);
                if (!StringUtils.isBlank(drmConfig.optString("headers"))) {
                    JSONObject jsonObject = drmConfig.getJSONObject("headers");
                    // "headers" must be a JSON object. Gson turns it into a map that is sent as
                    // default request properties on each license request.
                    factory.setDefaultRequestProperties(new Gson().fromJson(jsonObject.toString(), HashMap.class));
                }
                // The remote license callback set here can be replaced by the ClearKey step
                // further down.
                drmCallback = new HttpMediaDrmCallback(licenceUrl, factory);
            }
        } catch (JSONException e) {
            AppLog.info("Mira_test: MyExoPlayerHelper: JSONException = %s", e.getMessage());
        }

        // 2. Build Key request parameters
        if (!StringUtils.isBlank(drmConfig.optString("keyRequestParameters"))) {
            try {
                JSONObject jsonObject = drmConfig.getJSONObject("keyRequestParameters");
                // A successful parse replaces the empty default map. On failure the previous map
                // is kept.
                keyRequestParams = new Gson().fromJson(jsonObject.toString(), HashMap.class);
            } catch (JSONException e) {
                AppLog.info("Mira_test: MyExoPlayerHelper: JSONException = %s", e.getMessage());
            }
        }

        // 3. Build UUID
        try {
            if (!StringUtils.isBlank(drmConfig.optString("uuid"))) {
                String uuidName = drmConfig.getString("uuid");
                // Local codes route the accepted uuid names to the branches below. An unrecognised
                // name leaves drmType at -1 and uuid null, so no manager is built.
                int CLEARKEY = 0;
                int WIDEVINE = 1;
                int PLAYREADY = 2;
                int UUID_NIL = 3;
                int COMMON_PSSH = 4;

                int drmType = -1;

                // For example, "WIDEVINE_UUID" maps to code 1, which selects C.WIDEVINE_UUID.
                switch (uuidName) {
                    case "CLEARKEY_UUID":
                        drmType = CLEARKEY;
                        break;
                    case "WIDEVINE_UUID":
                        drmType = WIDEVINE;
                        break;
                    case "PLAYREADY_UUID":
                        drmType = PLAYREADY;
                        break;
                    case "UUID_NIL":
                        drmType = UUID_NIL;
                        break;
                    case "COMMON_PSSH_UUID":
                        drmType = COMMON_PSSH;
                        break;
                }
                if (drmType == CLEARKEY) {
                    uuid = C.CLEARKEY_UUID;

                    if (!StringUtils.isBlank(drmConfig.optString("clearkey"))) {
                        // clearkey is read as "kid:key". For "abc:def" the JSON key set gets kid
                        // "abc" and k "def", and LocalMediaDrmCallback answers key requests with
                        // those bytes instead of making a network call.
                        String[] clearkey = drmConfig.getString("clearkey").split(":");
                        String keys = "{\"keys\":[{\"kty\":\"oct\",\"k\":\""
                                + clearkey[1]
                                + "\",\"kid\":\""
                                + clearkey[0]
                                + "\"}],'type':\"temporary\"}";
                        // This step runs after step 1, so a ClearKey entry overrides any license
                        // URL callback built there.
                        drmCallback = new LocalMediaDrmCallback(keys.getBytes());
                    }
                } else if (drmType == WIDEVINE) {
                    uuid = C.WIDEVINE_UUID;
                } else if (drmType == PLAYREADY) {
                    uuid = C.PLAYREADY_UUID;
                } else if (drmType == UUID_NIL) {
                    uuid = C.UUID_NIL;
                } else if (drmType == COMMON_PSSH) {
                    uuid = C.COMMON_PSSH_UUID;
                }
            }
        } catch (JSONException e) {
            AppLog.info("Mira_test: MyExoPlayerHelper: JSONException = %s", e.getMessage());
        }

        // Both parts are required. A UUID with no license source, or a license URL with no
        // recognised uuid, returns null, and the caller then builds sources without a DRM
        // provider.
        if (uuid != null && drmCallback != null) {
            // Multi-session allows more than one key session at a time, clear samples are held
            // back until keys arrive, and the framework MediaDrm is used for the chosen scheme.
            DefaultDrmSessionManager.Builder drmManagerBuilder = new DefaultDrmSessionManager.Builder()
                    .setMultiSession(true)
                    .setPlayClearSamplesWithoutKeys(false)
                    .setKeyRequestParameters(keyRequestParams)
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER);
            return drmManagerBuilder.build(drmCallback);
        }
        return null;
    }


    /**
     * Buckets the current video height: below 480 is "SD", 480 to 799 is "HD", 800 to 1099 is
     * "FHD", and 1100 or more is "4K". For example, 720 gives "HD" and 1080 gives "FHD". Returns
     * "" when there is no player or no video format, such as before any video track is selected.
     */
    public static String getQualityLabel(ExoPlayer playerRequest) {
        if(playerRequest == null || playerRequest.getVideoFormat() == null) {
            return "";
        }
        int height = playerRequest.getVideoFormat().height;
        AppLog.info("mira_test quality height = %s", height);
        if(height < 480) {
            return "SD";
        } else if(height < 800) {
            return "HD";
        } else if(height < 1100) {
            return "FHD";
        } else {
            return "4K";
        }
    }
}
