/*
 * Downloads an M3U playlist with Volley and does all the work inside the response-parsing step. It
 * parses entries with M3uParser, builds channels with M3uChannelBuilder, replaces the stored
 * channel table, re-adds favourites and updates the saved selected channel. Topics are replaced
 * only when their JSON differs from what is stored. Every outcome is reported as an EventBus
 * M3uDownloaded event, with success only when at least one channel was built.
 */
package app.m3u;

import android.content.Context;

import com.telnetia.app.M3uPlayer.model.event.M3uDownloaded;
import com.telnetia.app.R;
import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.db.TopicData;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.TopicModel;
import com.telnetia.app.models.event.RefreshLiveTopics;

import java.io.IOException;
import java.util.ArrayList;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import app.log.AppLog;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class M3uLoader {

    /**
     * Defaults to the class name and is replaced by a non-blank constructor tag; it labels log
     * lines and tags the queued request.
     */
    private String logTag = M3uLoader.class.getName();
    private final Context context;

    /**
     * Cleared at the start of each response, so only a list parsed by the current run drives the
     * result event.
     */
    private ArrayList channels;


    public M3uLoader(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isBlank(tag)) {
            this.logTag = tag;
        }
    }

    /**
     * Gives the same value as the default logTag, so it matches only loaders made without a custom
     * tag.
     */
    public static String getTag() {
        return M3uLoader.class.getName();
    }



    public void fetchPlaylist(final String fileUrl) {

        AppLog.info("Mira_test: Networking: %s: run %s", fileUrl, logTag);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, fileUrl,
                null, null) {

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                AppLog.info("Mira_test: Networking: %s: parseNetworkError = %s", logTag, volleyError.getMessage());
                AppLog.info("Mira_test: Networking: %s: parseNetworkError = %s", logTag, volleyError.getNetworkTimeMs());

                // A network failure is reported at once as a failed download; the super call keeps
                // Volley's usual error handling.
                EventBus.getDefault().post(new M3uDownloaded(false, "Network error: " + volleyError.getMessage()));

                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                try {
                    // The body is always decoded as UTF-8, whatever the response headers say.
                    String result = new String(response.data, "UTF-8");

                    AppLog.info("Mira_test: Networking: %s: result = %s", logTag, result);

                    // Reset so that a blank body or a parse failure ends in the "no content" event
                    // rather than a count from an earlier run.
                    channels = null;
                    if (!StringUtils.isBlank(result)) {
                        try {

                            M3uParser m3u8 = new M3uParser();
                            ArrayList<M3uParser.M3uEntry> entries = m3u8.parse(result);

                            M3uChannelBuilder builder = new M3uChannelBuilder();
                            // The builder reads the favourites topic now, before the table is
                            // wiped below, so those rows can still be found.
                            builder.addEntries(context, entries);
                            channels = builder.getChannels();

                            ArrayList<LiveData> newChannels = builder.getNewChannels();

                            AppLog.info("Mira_test: LiveDatabase: getNewTopicList = %s", builder.getTopics().size());
                            AppLog.info("Mira_test: LiveDatabase: getNewChannelList = %s", builder.getChannels().size());

                            // The whole channel table is replaced by the new list; favourites
                            // survive only through the copies taken before this wipe.
                            LiveDatabase.getInstance(context).liveDao().removeAll();
                            LiveDatabase.getInstance(context).liveDao().insertAll(channels);

                            for (LiveData liveData : newChannels) {
                                if (liveData != null) {
                                    // Skips copies whose favourite row is still present, so each
                                    // favourite is inserted only once.
                                    if (!LiveDatabase.getInstance(context).liveDao().isLiveInTopic(liveData.getName(), LiveFragment.FAVOURITE_TOPIC_ID)) {
                                        LiveDatabase.getInstance(context).liveDao().insert(liveData);
                                    }
                                }
                            }

                            // Re-points the selected channel at the reloaded row, matched by its
                            // id. If no row matches, the selection is cleared. Settings
                            // are saved only when the old selection had a URL.
                            if (PrefsStore.getLocalSettings(context) != null) {
                                if (PrefsStore.getLocalSettings(context).getLiveModel() != null) {
                                    LocalSettingsModel localSettingsModel = PrefsStore.getLocalSettings(context);
                                    if (!StringUtils.isBlank(localSettingsModel.getLiveModel().getUrl())) {
                                        // Matches by idLive, which the builder sets to the channel
                                        // name, so a renamed channel counts as gone.
                                        if (LiveDatabase.getInstance(context).liveDao().countByLiveId(localSettingsModel.getLiveModel().getIdLive()) > 0) {
                                            localSettingsModel.setLiveModel(LiveDatabase.getInstance(context).liveDao().getLiveById(localSettingsModel.getLiveModel().getIdLive()));
                                        } else {
                                            localSettingsModel.setLiveModel(null);
                                        }
                                        PrefsStore.saveLocalSettings(context, localSettingsModel);
                                    }
                                }
                            }


                            // check if TopicList changed
                            String currentTopicListJson = TopicModel.listToJson((ArrayList) LiveDatabase.getInstance(context).topicDao().get("M3U_MODEL"));
                            ArrayList<TopicModel> lastTopicList = TopicModel.parseList(TopicData.toJson(builder.getTopics()));
                            String newTopicListJson = TopicModel.listToJson(lastTopicList);

                            if (newTopicListJson.equals(currentTopicListJson)) {
                                AppLog.info("Mira_test: Networking: %s: onResponse = Topics %s", logTag, "No new data");
                            } else {
                                AppLog.info("Mira_test: Networking: %s: onResponse = Topics %s", logTag, "new data");
                                // Old topics are cleared before the new ones are written, and only
                                // then are listeners told through RefreshLiveTopics.
                                LiveDatabase.getInstance(context).topicDao().removeAll();
                                LiveDatabase.getInstance(context).topicDao().insert(builder.getTopics());
                                EventBus.getDefault().post(new RefreshLiveTopics("M3U_MODEL", lastTopicList));
                            }


                        } catch (IOException e) {
                            AppLog.info("Mira_test: Networking: %s: IOException = %s", logTag, e.getMessage());
                            EventBus.getDefault().post(new M3uDownloaded(false, "Error: " + e.getMessage()));
                        }
                    }

                    // The success message is the string resource with the channel count appended,
                    // e.g. 42 channels gives that text followed by "42".
                    if (channels != null && channels.size() > 0) {
                        AppLog.info("mira_test: Networking: %s: parseNetworkResponse: Number of channels: %s", logTag, channels.size());
                        EventBus.getDefault().post(new M3uDownloaded(true, context.getResources().getString(R.string.message_channels_loaded) + channels.size()));
                    } else {
                        AppLog.info("Mira_test: Networking: %s: parseNetworkResponse: No content found", logTag);
                        EventBus.getDefault().post(new M3uDownloaded(false, context.getResources().getString(R.string.message_channels_no_content)));
                    }

                    // The raw text is returned with its parsed cache headers so Volley treats the
                    // request as successful.
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    AppLog.info("Mira_test: Networking: %s: UnsupportedEncodingException = %s", logTag, e.getMessage());
                    EventBus.getDefault().post(new M3uDownloaded(false, "Error: " + e.getMessage()));
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        stringRequest.setTag(logTag);
        // Queued under logTag so the request shares its label with this loader's log lines.
        RequestManager.getInstance(context).addRequest(stringRequest, logTag);
    }


}
