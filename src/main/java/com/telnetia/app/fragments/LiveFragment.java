/*
 * Shows a horizontal strip of topics and, below it, a list or grid of live channels for one topic
 * type, backed by a local database and refreshed from the network. Network requests report back
 * through EventBus events; the handlers filter each event by topicType and by the topic saved in
 * PrefsStore, then move to the UI thread and call refreshList. refreshList queries the database on
 * a worker thread, computes a DiffUtil diff there, and applies it to the shared items list on the
 * UI thread. A synthetic favourites topic is put at the front of the topic list; while it is
 * selected, an edit mode lets rows be dragged and saves the new order. The setup order matters:
 * onViewCreated builds the topic strip, the topic strip loads topics from the database, and only
 * then is the channel list built.
 */
package com.telnetia.app.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MixedAdapter;
import app.adapters.TopicAdapter;
import app.adapters.SearchResultAdapter;
import app.dialogs2.TutorialHelper;
import app.dialogs2.PromoDialogs;
import app.log.AppLog;
import app.m3u.M3uLoader;
import app.network2.FavouriteRequest;
import app.network2.FavouriteRequest2;
import app.network2.LiveByTopicRequest;
import app.network2.LiveTopicsRequest;
import app.network2.SearchLiveRequest;
import app.util.AppHelper;
import app.util.KeyboardUtils;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RegistrationState;
import app.util.RequestManager;
import app.util.SettingStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;
import app.util.WindowHelper;

import app.ads.AdManager;
import com.telnetia.app.Ads.Web.WebAdsHelper;

import drag.DragCallback;
import drag.DragListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;

import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.Skeleton;

import com.telnetia.app.M3uPlayer.model.event.M3uDownloaded;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.DiffCallback.LiveModelDiffCallback;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.TopicModel;
import com.telnetia.app.models.event.CloseLiveFragmentDialog;
import com.telnetia.app.models.event.EmptyLiveTopics;
import com.telnetia.app.models.event.RefreshFavourite;
import com.telnetia.app.models.event.RefreshLiveByTopic;
import com.telnetia.app.models.event.RefreshLiveTopics;
import com.telnetia.app.models.event.SearchLive;
import com.telnetia.app.models.event.UpdateSelectedLiveTopic;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DragListener by forwarding startDrag to the ItemTouchHelper that setupLiveRecycler
 * attaches, so drags can only start after that setup has run.
 */
public class LiveFragment extends Fragment implements DragListener {

    /**
     * Serves two roles: it is the id of the synthetic topic that addFavouriteTopic inserts, and it
     * is the topic key under which favourite rows are read and reordered in the live database.
     */
    public static String FAVOURITE_TOPIC_ID = "FAVOURITE_CHANNELS_TOPIC";
    /**
     * Assigned in onCreateOptionsMenu; until then updateMenuState and updateEditMenuItems skip all
     * menu work because it is null.
     */
    Menu optionsMenu;
    /**
     * Set in onResume and cleared in onPause, so getInstance returns this fragment only while it
     * is resumed and null otherwise.
     */
    private static LiveFragment instance;
    /* RecycleView */
    private RecyclerView recyclerView;
    /**
     * Created in setupLiveRecycler with items as its backing list; its row layouts depend on
     * whether the local settings ask for a grid or a list.
     */
    private MixedAdapter liveAdapter;
    /**
     * Backing list shared with liveAdapter, holding LiveModel rows plus any native ad entries that
     * WebAdsHelper inserts; applyListResults replaces its contents on the UI thread before
     * notifying the adapter.
     */
    private final List<Object> items = new ArrayList<>();

    /* searchView */
    private SearchView searchView;
    /**
     * Holds the rows currently shown in the search dropdown; each search assigns a new list
     * instead of changing the old one in place.
     */
    private SearchResultAdapter searchAdapter;
    private ArrayList<LiveModel> searchResults;
    /**
     * A submitted query waits this many milliseconds before it runs; a new submit inside that
     * window cancels the pending one.
     */
    private final int searchDelayMs = 400;
    private CountDownTimer searchDelayTimer;

    /**
     * Adapter for the horizontal topic strip; it receives the topics list again through setTopics
     * whenever the favourites entry is added.
     */
    private TopicAdapter topicAdapter;
    /**
     * Horizontal manager of the topic strip; scrollToSelectedTopic scrolls it to bring the saved
     * topic into view.
     */
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Loaded in onViewCreated before any recycler is set up; its channels view value decides
     * between grid and list, both at setup and on rotation.
     */
    private LocalSettingsModel settings;

    /**
     * Skeleton placeholders: listLoader covers the channel list during a full reload, and
     * topicLoader covers the topic strip until topics arrive.
     */
    private SkeletonScreen listLoader;
    private SkeletonScreen topicLoader;
    /**
     * Row layout of the current channel adapter, reused by refreshList so the skeleton rows match
     * the real rows.
     */
    private int layoutRes;

    /* data */
    private LiveModel selectedLive;
    /**
     * Replaced both by the database load and by RefreshLiveTopics events; after addFavouriteTopic
     * runs, index 0 is the favourites entry.
     */
    private ArrayList<TopicModel> topics = new ArrayList<>();
    /**
     * Key for the saved topic in PrefsStore and for database queries, and the filter applied to
     * every incoming topic event; the default is overridden by the "type" argument.
     */
    private String topicType = "tv";
    /**
     * Zero for the normal screen; a nonzero value taken from the arguments means the fragment sits
     * inside a player frame, so taps do nothing, long presses open the player in that frame, and
     * ads and the resume refresh are skipped.
     */
    private int playerFrame = 0;
    /**
     * The last computed diff. It is set on the UI thread just before applyListResults reads it.
     */
    private DiffUtil.DiffResult diffResult = null;

    /**
     * True while favourite rows can be dragged; while it is set, search and refresh menu actions
     * are ignored and taps only record the selection.
     */
    public boolean editMode = false;
    private DragCallback dragCallback;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Lets the first onResume skip the favourites refresh, because view setup already loads the
     * list at that point.
     */
    private boolean firstRun = true;

    public LiveFragment() {
        // Required empty public constructor
    }

    /**
     * Leaves edit mode without saving the dragged order, which is unlike toggling the edit action;
     * callers such as the close action then reload the list from the database. It relies on
     * setupLiveRecycler having created dragCallback.
     */
    private void exitEditMode() {
        if (getContext() == null || getActivity() == null) return;
        editMode = false;
        dragCallback.setDragEnabled(editMode);
        setOrientationForEdit(editMode);
        updateEditMenuItems(editMode);
    }

    public static LiveFragment getInstance() {
        return instance;
    }

    /**
     * Runs on an EventBus background thread, so it does its UI work through runOnUiThread; it
     * reacts only when this fragment shows the "M3U_MODEL" type.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded event) {
        AppLog.info("Nora_test: Xtream: M3uDownloaded");
        if (getActivity() == null || getContext() == null) return;
        if (!"M3U_MODEL".equals(topicType)) return;
        getActivity().runOnUiThread(() -> handleM3uDownloaded(event));
    }

    /**
     * On success the list is rebuilt from the database with a diff, and the progress bar is hidden
     * later in applyListResults. On failure a toast explains the cause, chosen by checking
     * connectivity, and the progress bar is hidden here.
     */
    private void handleM3uDownloaded(M3uDownloaded event) {
        if (event.isSuccess()) refreshList(false, true);
        else {
            if (NetworkUtils.isOnline(getContext())) {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.message_no_internet), Toast.LENGTH_SHORT).show();
            }
            if (HomeActivity.getInstance() != null) HomeActivity.getInstance().setProgressVisible(false);
        }
    }

    /**
     * Runs on a background thread and replaces topics there, then finishes on the UI thread;
     * events for other types or with a null list are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveTopics event) {
        if (getActivity() == null || getContext() == null) return;
        if (!event.getType().equals(topicType)) return;
        if (event.getTopicModelArrayList() == null) return;
        topics = event.getTopicModelArrayList();
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::applyFirstTopic);
        }
    }

    /**
     * Selects a topic only when none is saved yet. Example: topics [A, B] with nothing saved leads
     * to A being saved, the subtitle set and a full list reload, after which the favourites entry
     * makes the list [Favourites, A, B]. Doing the selection before the insert makes the first
     * real topic the default rather than favourites.
     */
    private void applyFirstTopic() {
        if ((PrefsStore.getTopic(getContext(), topicType) == null || StringUtils.isBlank(PrefsStore.getTopic(getContext(), topicType).getIdTopic())) && topics.size() > 0) {
            PrefsStore.saveTopic(getContext(), topicType, topics.get(0));
            updateSelectedTopicTitle();
            refreshList(true, false);
        }
        addFavouriteTopic();
    }

    /**
     * Like the other topic handlers, it ignores events for another topic type and finishes on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(EmptyLiveTopics event) {
        if (getActivity() == null || getContext() == null) return;
        if (!event.getType().equals(topicType)) return;
        AppLog.info("Nora_test: EmptyLiveTopics: %s", topicType);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleEmptyTopics(event));
        }
    }

    /**
     * Shows the event's message, clears the topic list, hides the topic skeleton, and reloads the
     * channel list from the database for the saved topic.
     */
    private void handleEmptyTopics(EmptyLiveTopics event) {
        if (getActivity() != null && isAdded())
            Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_LONG).show();
        topics.clear();
        addFavouriteTopic();
        if (topicLoader != null) topicLoader.hide();
        refreshList(false, true);
    }

    /**
     * Drops events with a blank type or topic and any response for a topic other than the one now
     * saved, so a late reply for an earlier selection cannot overwrite the list.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic event) {
        if (getActivity() == null || getContext() == null) return;
        if (event == null || StringUtils.isBlank(event.getType()) || StringUtils.isBlank(event.getTopic())) return;
        if (!event.getType().equals(topicType)) return;
        if (PrefsStore.getTopic(getContext(), topicType) == null) return;
        if (!event.getTopic().equals(PrefsStore.getTopic(getContext(), topicType).getIdTopic())) return;
        getActivity().runOnUiThread(() -> handleTopicRefresh(event));
    }

    /**
     * Handles three outcomes. An error shows a toast chosen by connectivity and hides the progress
     * bar. New data triggers a diff reload, which hides the progress bar in applyListResults.
     * Anything else only hides the progress bar.
     */
    private void handleTopicRefresh(RefreshLiveByTopic event) {
        if (event.isError()) {
            if (getContext() == null) return;
            if (NetworkUtils.isOnline(getContext())) {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.message_try_again), Toast.LENGTH_SHORT).show();
            } else {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.message_no_internet), Toast.LENGTH_SHORT).show();
            }
            if (HomeActivity.getInstance() != null) HomeActivity.getInstance().setProgressVisible(false);
        } else if (event.isNewData()) refreshList(false, true);
        else if (HomeActivity.getInstance() != null)
            HomeActivity.getInstance().setProgressVisible(false);
    }

    /**
     * Passes only "live_fav" events, only when the user agent is "FG", and only while favourites
     * is the selected topic.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshFavourite event) {
        AppLog.info("Nora_test: RefreshFavourite:");
        if (getActivity() == null || getContext() == null) return;
        if (!MyApplication.userAgent.equals("FG")) return;
        if (event == null || StringUtils.isBlank(event.getCategory())) return;
        if (!event.getCategory().equals("live_fav")) return;
        if (!isFavouritesSelected()) return;
        getActivity().runOnUiThread(() -> handleFavouriteRefresh(event));
    }

    private void handleFavouriteRefresh(RefreshFavourite event) {
        if (event.isError()) {
            if (getContext() == null) return;
            if (NetworkUtils.isOnline(getContext())) {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.message_try_again), Toast.LENGTH_SHORT).show();
            } else {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.message_no_internet), Toast.LENGTH_SHORT).show();
            }
            if (HomeActivity.getInstance() != null) HomeActivity.getInstance().setProgressVisible(false);
        } else if (event.isNewData()) refreshList(false, true);
        else if (HomeActivity.getInstance() != null)
            HomeActivity.getInstance().setProgressVisible(false);
    }

    /**
     * Runs on the worker thread that saveOrderAsync starts. Order values count down from the list
     * size, so the first row gets the highest value: with three favourites the rows get 3, 2 and
     * 1. The same rows are then sent as a JSON array with the "reorder" action, but only when
     * login is allowed.
     */
    private void saveFavouriteOrder() {
        ArrayList<Object> liveJsons = new ArrayList<>();
        int ind = liveAdapter.getLiveModels().size();
        for (Object item : liveAdapter.getLiveModels()) {
            if (item instanceof LiveModel) {
                LiveDatabase.getInstance(getContext()).liveDao().updateOrder(((LiveModel) item).getIdLive(), ind--, FAVOURITE_TOPIC_ID);
                liveJsons.add(LiveModel.toJson((LiveModel) item));
            }
        }
        if (RegistrationState.isLoginAllowed(getContext())) {
            new FavouriteRequest2(getContext(), FavouriteRequest2.getClassName()).submitFavourite("live_fav", new Gson().toJson(liveJsons), "reorder");
        }
    }

    /**
     * Results with a null URL do nothing beyond hiding the keyboard and resetting the toolbar. For
     * the "FG" user agent, a result that carries both a type and a topic also starts a fetch of
     * that topic's channels under the "search_live" tag before the live screen opens.
     */
    private void onSearchItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (getContext() == null || getActivity() == null) return;
        KeyboardUtils.hideKeyboard(getActivity());
        if (HomeActivity.getInstance() != null) HomeActivity.getInstance().resetToolbar();
        if (searchResults.get(position).getUrl() != null) {
            if (getContext() != null && MyApplication.userAgent.equals("FG")) {

                if (searchResults != null && searchResults.get(position) != null) {
                    if (!StringUtils.isBlank(searchResults.get(position).getType()) && !StringUtils.isBlank(searchResults.get(position).getIdTopic())) {
                        new LiveByTopicRequest(getContext(), "search_live").
                                fetchLiveByTopic(searchResults.get(position).getType(), searchResults.get(position).getIdTopic());
                    }
                }
            }
            NavigationHelper.openLive(getContext(), searchResults.get(position));
        }
    }

    /**
     * The topic has already been saved by whoever posted the event, so the handler reads the
     * selection from PrefsStore and ignores the event's contents. Without a threadMode it is
     * called on the posting thread.
     */
    @Subscribe
    public void onMessageEvent(UpdateSelectedLiveTopic event) {
        if (getActivity() == null || getContext() == null) return;
        topicAdapter.refreshSelection();
        scrollToSelectedTopic();
        updateSelectedTopicTitle();
        refreshList(true, false);
        updateMenuState();
    }

    /**
     * Called by TopicAdapter when a topic chip is tapped; it saves the choice first, because
     * refreshList and updateMenuState both read the selection back from PrefsStore.
     */
    private void onTopicSelected(TopicModel topicModel) {
        PrefsStore.saveTopic(getContext(), topicType, topicModel);
        updateSelectedTopicTitle();
        refreshList(true, false);
        updateMenuState();
    }

    /**
     * Runs on the UI thread after the database load. The local firstRun is separate from the field
     * of the same name. The channel recycler is built only at the end of this method, so it is
     * created once topics have been read.
     */
    private void initTopicsUi() {
        boolean firstRun = StringUtils.isBlank(PrefsStore.getTopic(getContext(), topicType).getIdTopic()) && topics.size() > 0;
        if (firstRun) {
            PrefsStore.saveTopic(getContext(), topicType, topics.get(0));
            AppLog.info("nora_test: firstRun: SelectedTopic = %s", PrefsStore.getTopic(getContext(), topicType).getIdTopic());
            updateSelectedTopicTitle();
        }

        addFavouriteTopic();
        if (getContext() != null && MyApplication.userAgent.equals("FG")) {
            new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName()).fetchLiveTopics(topicType);
        }
        setupLiveRecycler(getView());
    }

    /**
     * Started on its own thread by setupTopicsRecycler. When the query throws, the error is only
     * logged, and initTopicsUi, which builds the channel list, is not reached.
     */
    private void loadTopicsFromDb() {
        try {
            topics = (ArrayList<TopicModel>) LiveDatabase.getInstance(getContext()).topicDao().get(topicType);
            if (getContext() == null || getActivity() == null) return;
            getActivity().runOnUiThread(this::initTopicsUi);
        } catch (Throwable er) {
            AppLog.info("nora_test: setupHorizontalRecycleView: error = %s", er.getMessage());
        }
    }

    /**
     * Chooses one of three paths. With fullReload the items are replaced, ads are added and the
     * whole adapter is notified. When a refresh was requested and a diff exists, the items are
     * replaced and the diff is dispatched, since it was computed against the adapter's previous
     * contents. With no new rows the list is cleared. When neither flag is set and rows exist,
     * items is left unchanged.
     */
    private void applyListResults(ArrayList<LiveModel> newData, boolean fullReload, boolean hasTopic) {
        if (newData.size() > 0) {
            if (fullReload) {
                items.clear();
                items.addAll(newData);
                if (playerFrame == 0 && getContext() != null &&
                        PrefsStore.getSettings(getContext()) != null &&
                        PrefsStore.getSettings(getContext()).getAdsModel() != null)
                    WebAdsHelper.addNativeAdToRecyclerView(getContext(), items, liveAdapter, 3, PrefsStore.getSettings(getContext()).getAdsModel().getLiveNat());
                liveAdapter.notifyDataSetChanged();
            } else if (hasTopic && diffResult != null) {
                items.clear();
                items.addAll(newData);
                diffResult.dispatchUpdatesTo(liveAdapter);
                if (playerFrame == 0 && getContext() != null &&
                        PrefsStore.getSettings(getContext()) != null &&
                        PrefsStore.getSettings(getContext()).getAdsModel() != null)
                    WebAdsHelper.addNativeAdToRecyclerView(getContext(), items, liveAdapter, 3, PrefsStore.getSettings(getContext()).getAdsModel().getLiveNat());
            }
        } else {
            items.clear();
            liveAdapter.notifyDataSetChanged();
        }

        // The skeleton is hidden once rows exist or a refresh was requested, so an empty topic
        // still clears the loader on a refresh; the progress bar is tied to refreshes only.
        if (newData.size() > 0 || hasTopic) {
            if (listLoader != null) listLoader.hide();
        }
        if (hasTopic && HomeActivity.getInstance() != null) HomeActivity.getInstance().setProgressVisible(false);
    }

    /**
     * Runs on a worker thread. Favourites are read by FAVOURITE_TOPIC_ID; any other topic is read
     * by topicType and the topic saved now, not by the model passed in. refreshFromServer becomes
     * applyListResults' fullReload and isRefreshed becomes its hasTopic.
     */
    private void computeListDiff(TopicModel model, boolean isRefreshed, boolean refreshFromServer) {
        try {
            List<LiveModel> oldData = liveAdapter.getLiveModels();
            ArrayList<LiveModel> newData;
            if (model.getIdTopic().equals(FAVOURITE_TOPIC_ID)) {
                newData = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getLivesByTopic(FAVOURITE_TOPIC_ID);
            } else {
                newData = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().searchByTypeAndTopic(topicType, PrefsStore.getTopic(getContext(), topicType).getIdTopic());
            }

            // The costly diff is computed off the UI thread, and only when a refresh was
            // requested; otherwise it is null and applyListResults does not use it.
            final DiffUtil.DiffResult diff = isRefreshed ? DiffUtil.calculateDiff(new LiveModelDiffCallback(oldData, newData)) : null;

            if (getContext() == null || getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                if (isRefreshed) {
                    List<LiveModel> current = liveAdapter.getLiveModels();
                    // The adapter may have changed while the worker ran, for example through a
                    // drag or a removal. If it still equals the snapshot the background diff is
                    // reused; otherwise a new diff is computed against the current rows, so
                    // dispatchUpdatesTo matches what the adapter holds.
                    diffResult = oldData.equals(current) ? diff : DiffUtil.calculateDiff(new LiveModelDiffCallback(current, newData));
                }
                applyListResults(newData, refreshFromServer, isRefreshed);
            });
        } catch (Throwable er) {
            AppLog.info("nora_test: updateListView: error = %s", er.getMessage());
        }
    }

    /**
     * Cancels any in-flight request with the same tag before starting a new one, so only the
     * newest response comes back. For a non-favourites topic nothing is fetched while no topic id
     * is saved.
     */
    private void fetchLiveData() {
        if (getContext() == null) return;
        if (isFavouritesSelected()) {
            RequestManager.getInstance(getContext()).cancelRequest(FavouriteRequest.getClassName());
            fetchFavourites();
        } else {
            RequestManager.getInstance(getContext()).cancelRequest(LiveByTopicRequest.getClassName());
            if (PrefsStore.getTopic(getContext(), topicType) != null && !StringUtils.isBlank(PrefsStore.getTopic(getContext(), topicType).getIdTopic()))
                new LiveByTopicRequest(getContext(), LiveByTopicRequest.getClassName())
                        .fetchLiveByTopic(topicType, PrefsStore.getTopic(getContext(), topicType).getIdTopic());
        }
    }

    /**
     * Cancels the previous topics request by tag before fetching again for the current topic type.
     */
    private void fetchLiveTopics() {
        if (getContext() == null) return;
        RequestManager.getInstance(getContext()).cancelRequest(LiveTopicsRequest.getClassName());
        new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName()).fetchLiveTopics(topicType);
    }

    /**
     * Shows the progress bar first, which the event handlers later hide. For the "FG" user agent
     * it fetches both channels and topics; otherwise it reloads the playlist from the saved Xtream
     * settings URL.
     */
    private void refreshAll() {
        if (getContext() == null) return;
        if (HomeActivity.getInstance() != null) HomeActivity.getInstance().setProgressVisible(true);
        if (MyApplication.userAgent.equals("FG")) {
            fetchLiveData();
            fetchLiveTopics();
        } else {
            RequestManager.getInstance(getContext()).cancelRequest(M3uLoader.getTag());
            new M3uLoader(getContext(), M3uLoader.getTag()).fetchPlaylist(PrefsStore.getXtreamSettings(getContext()).getUrl());
        }
    }

    /**
     * Skips saving when the adapter has no rows; the database writes and the upload run on a new
     * thread.
     */
    private void saveOrderAsync() {
        if (getContext() == null || getActivity() == null) return;
        if (liveAdapter == null || liveAdapter.getLiveModels() == null || liveAdapter.getLiveModels().size() <= 0)
            return;
        new Thread(this::saveFavouriteOrder).start();
    }

    /**
     * Keeps the last index whose id matches the saved topic and falls back to 0 when none matches.
     * It scrolls one position before the match so the previous chip stays visible: a match at 4
     * scrolls to 3, while a match at 0 stays at 0.
     */
    private void scrollToSelectedTopic() {
        if (getContext() == null || getActivity() == null) return;
        String id = PrefsStore.getTopic(getContext(), topicType).getIdTopic();
        int pos = 0;
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getIdTopic().equals(id)) pos = i;
        }
        if (pos != 0) layoutManager.scrollToPositionWithOffset(pos - 1, 0);
        else layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    /**
     * Called from onCreateOptionsMenu and on each tap of the search action. Each call empties
     * results from an earlier search, but the listeners are wired only once, guarded by the stored
     * searchView.
     */
    private void setupSearch(View searchView) {
        AppLog.info("Nora_test: setupChannelsSearch: ");
        if (searchResults != null && searchAdapter != null) {
            searchResults = new ArrayList<>();
            searchAdapter.setItems(searchResults);
        }
        if (this.searchView != null || getContext() == null) return;
        final SearchView androidSearchView = (SearchView) searchView;
        this.searchView = androidSearchView;
        final SearchView.SearchAutoComplete autoComplete = androidSearchView
                .findViewById(R.id.search_src_text);
        autoComplete.setBackgroundColor(getActivity().getResources().getColor(R.color.colorToolbar));
        autoComplete.setTextColor(Color.WHITE);
        autoComplete.setDropDownBackgroundResource(android.R.color.holo_blue_light);
        this.searchAdapter = new SearchResultAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);
        autoComplete.setAdapter(this.searchAdapter);
        autoComplete.setOnItemClickListener(this::onSearchItemClick);
        autoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!autoComplete.isFocused() && HomeActivity.getInstance() != null)
                    HomeActivity.getInstance().resetToolbar();
            }
        });
        // Placeholder row shown in the dropdown while a query is running; the results of the
        // search replace it.
        LiveModel placeHolder = new LiveModel();
        placeHolder.setName(getActivity().getResources().getString(R.string.message_searching));
        placeHolder.setIdLive("Searching");
        placeHolder.setType("Searching");
        androidSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                // Cancelling the pending timer means that with rapid submits only the last query
                // runs.
                if (searchDelayTimer != null) {
                    searchDelayTimer.cancel();
                }
                // onTick does nothing, so the timer serves only as a one-shot delay of
                // searchDelayMs before onFinish runs.
                searchDelayTimer = new CountDownTimer(searchDelayMs, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        // Blank and one-character queries are ignored: "a" does nothing, while
                        // "ab" runs a search.
                        if (StringUtils.isBlank(s) || s.length() <= 1 || getContext() == null || getActivity() == null)
                            return;
                        searchResults = new ArrayList<>();
                        searchResults.add(placeHolder);
                        searchAdapter.setItems(searchResults);
                        // The adapter is notified only while the search view is expanded.
                        if (!androidSearchView.isIconified())
                            searchAdapter.notifyDataSetChanged();

                        // For the "FG" user agent the server is searched and a successful reply
                        // replaces the placeholder. On failure a snackbar shows the message and
                        // the placeholder stays in the dropdown.
                        if (MyApplication.userAgent.equals("FG")) {
                            new SearchLiveRequest(getContext(), SearchLiveRequest.getClassName())
                                    .searchLive(s, new SearchLiveRequest.SearchCallback() {
                                        @Override
                                        public void onResult(String Status, String Msg, SearchLive searchLive) {
                                            if (getActivity() == null || getContext() == null) return;
                                            AppLog.info("Nora_test: SearchLive: %s", topicType);
                                            if (Status.equals("success")) {
                                                searchResults = new ArrayList<>();
                                                searchResults.addAll(searchLive.getChannelItemList());
                                                searchAdapter.setItems(searchResults);
                                                if (!androidSearchView.isIconified())
                                                    searchAdapter.notifyDataSetChanged();
                                            } else {
                                                SnackbarHelper.showSnackbar(Msg, getActivity(), 0);
                                            }
                                        }
                                    });
                        } else {
                            // For other user agents the search runs by name against the local
                            // database inside onFinish.
                            searchResults = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().searchByName(s);
                            searchAdapter.setItems(searchResults);
                            if (!androidSearchView.isIconified())
                                searchAdapter.notifyDataSetChanged();
                        }
                    }
                };
                searchDelayTimer.start();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }

    /**
     * The edit action is shown only while favourites is selected, and its visibility is changed
     * only when it differs from that. The close action is hidden unless favourites is selected and
     * edit mode is on. Any active edit mode is then ended.
     */
    private void updateMenuState() {
        if (optionsMenu == null) return;
        boolean showEditButton = isFavouritesSelected();
        if (
                optionsMenu.findItem(R.id.action_edit) != null &&
                        optionsMenu.findItem(R.id.action_edit).isVisible() == !showEditButton
        ) {
            optionsMenu.findItem(R.id.action_edit).setVisible(showEditButton);
        }

        if (optionsMenu.findItem(R.id.action_close) != null &&
                optionsMenu.findItem(R.id.action_close).isVisible() && (!showEditButton || !editMode)) {
            optionsMenu.findItem(R.id.action_close).setVisible(false);
        }

        if (editMode) exitEditMode();

        // The drag tutorial appears only on non-TV devices, while favourites is selected and it
        // holds more than one row, since fewer rows cannot be reordered.
        if (showEditButton && getContext() != null && getActivity() != null &&
                !AppHelper.isTvDevice(getContext()) && HomeActivity.getInstance() != null && liveAdapter != null
                && liveAdapter.getLiveModels() != null && liveAdapter.getLiveModels().size() > 1) {
            TutorialHelper.showEditTutorial(getContext(), getActivity(), HomeActivity.getInstance().toolbar);
        }
    }

    /**
     * The expand button opens a dialog with all topics, or shows a toast while none are loaded.
     * The skeleton stays up until addFavouriteTopic or the empty-topics handler hides it. Topics
     * are then read from the database on a new thread.
     */
    private void setupTopicsRecycler(View view) {
        try {
            if (getContext() == null || getActivity() == null) return;
            topicAdapter = new TopicAdapter(getActivity(), topics, this::onTopicSelected, topicType);
            layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            RecyclerView topicRecycler = view.findViewById(R.id.recycleview_horizontal);
            topicRecycler.setLayoutManager(layoutManager);
            topicRecycler.setAdapter(topicAdapter);
            topicRecycler.setNestedScrollingEnabled(false);

            view.findViewById(R.id.expandImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() == null || getActivity() == null) return;
                    if (topics.size() != 0) {
                        PromoDialogs.showTopicsDialog(getContext(), topicType, topics, getActivity().getSupportFragmentManager());
                    } else {
                        if (getActivity() == null || !isAdded()) return;
                        Toast.makeText(getContext(), getActivity().getResources().getString(R.string.message_topics_not_loaded), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (getActivity() != null && isAdded()) {
                topicLoader = Skeleton.bind(topicRecycler).
                        adapter(topicAdapter).
                        load(R.layout.item_live_topic_load).
                        color(R.color.white).
                        show();
            }
            new Thread(this::loadTopicsFromDb).start();
        } catch (Throwable er) {
            AppLog.info("nora_test: setupHorizontalRecycleView: error = %s", er.getMessage());
        }
    }

    private void setupLiveRecycler(View view) {
        try {
            if (getContext() == null || getActivity() == null) return;
            recyclerView = view.findViewById(R.id.recycle_view);

            // A tap in favourites records selectedLive, which removeCurrentItem later uses, and in
            // edit mode the tap goes no further. A long press inside a player frame closes the
            // dialog and opens the player in that frame; otherwise it stamps the saved topic id
            // onto the row before opening it.
            MixedAdapter.MixedListener recycleClickListener = new MixedAdapter.MixedListener() {
                @Override
                public void onItemClick(Object obj) {
                    if (getActivity() == null || playerFrame != 0) return;
                    if (isFavouritesSelected()) {
                        selectedLive = (LiveModel) obj;
                        if (editMode) return;
                    }
                    PromoDialogs.showLiveWindowDialog(
                            getContext(), (LiveModel) obj, null, getActivity().getSupportFragmentManager());
                }

                @Override
                public void onItemLongClick(Object obj) {
                    if (editMode) return;
                    if (getContext() == null || getActivity() == null) return;
                    LiveModel liveModel = (LiveModel) obj;
                    if (playerFrame != 0) {
                        EventBus.getDefault().post(new CloseLiveFragmentDialog(playerFrame, true));
                        NavigationHelper.openPlayer(getActivity(), liveModel, playerFrame);
                    } else {
                        TopicModel topicModel = PrefsStore.getTopic(getContext(), topicType);
                        if (topicModel != null && !StringUtils.isBlank(topicModel.getIdTopic()))
                            liveModel.setIdTopic(topicModel.getIdTopic());

                        NavigationHelper.openLive(getContext(), liveModel);
                        // For the "FG" user agent the opened channel id is also stored under the
                        // "LOG_LIVE" setting.
                        if (getContext() != null && MyApplication.userAgent.equals("FG"))
                            SettingStore.saveSetting(getContext(), "LOG_LIVE", liveModel.getIdLive());
                    }
                }
            };

            if (getActivity() == null || getContext() == null) return;
            if (!StringUtils.isBlank(settings.getChannelsView()) && settings.getChannelsView().equals("grid")) {

                GridLayoutManager gridLayoutManager;
                int orientation;
                // Inside a player frame the fixed value 6 is used as the orientation instead of
                // the app's current one.
                if (playerFrame == 0) orientation = MyApplication.orientation;
                else orientation = 6;

                // The value that AppHelper.getScreenDimension returns for 156 and the orientation
                // is used as the grid's span count; onConfigurationChanged recomputes it the same
                // way.
                int columnWidth = AppHelper.getScreenDimension(getContext(), 156, orientation);
                gridLayoutManager = new GridLayoutManager(getActivity(), columnWidth);
                recyclerView.setLayoutManager(gridLayoutManager);

                liveAdapter = new MixedAdapter(getActivity(),
                        items,
                        R.layout.item_grid,
                        R.layout.item_grid_ad_topon,
                        R.layout.item_grid_ad_web,
                        recycleClickListener,
                        null);

                layoutRes = R.layout.item_grid;
            } else {
                WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                // -1 is MATCH_PARENT, so the list fills the available width.
                recyclerView.getLayoutParams().width = -1;

                liveAdapter = new MixedAdapter(getActivity(),
                        items,
                        R.layout.item_live_list,
                        R.layout.item_live_list_ad_topon,
                        R.layout.item_live_list_ad_web,
                        recycleClickListener,
                        null);
                layoutRes = R.layout.item_live_list;
            }

            // The drag callback and touch helper work on the same adapter the recycler shows;
            // dragging is turned on and off through dragCallback as edit mode changes.
            dragCallback = new DragCallback(liveAdapter);
            itemTouchHelper = new ItemTouchHelper(dragCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.setAdapter(liveAdapter);
            recyclerView.setNestedScrollingEnabled(false);

            // The initial load is a full reload, so the skeleton is shown and, for the "FG" user
            // agent, a network fetch starts too.
            refreshList(true, false);
        } catch (Throwable er) {
            AppLog.info("nora_test: setupRecycleView: error = %s", er.getMessage());
        }
    }

    /**
     * Entering edit mode locks the screen to the current orientation and sets the default window
     * background; leaving it returns the orientation to unspecified and restores the status bar
     * for the current orientation.
     */
    private void setOrientationForEdit(boolean editMode) {
        if (getActivity() == null) return;
        if (editMode) {
            if (MyApplication.orientation == Configuration.ORIENTATION_PORTRAIT)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            WindowHelper.setDefaultBackground(getContext(), getActivity().getWindow());

        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            WindowHelper.setupStatusBar(getContext(), getActivity().getWindow(), MyApplication.orientation);
        }
    }

    /**
     * In edit mode the edit icon becomes a save icon, close is shown, and refresh, search and the
     * home screen's add item are hidden; leaving edit mode reverses each of these.
     */
    private void updateEditMenuItems(boolean editMode) {
        if (optionsMenu != null && getContext() != null) {
            if (optionsMenu.findItem(R.id.action_edit) != null) {
                if (editMode)
                    optionsMenu.findItem(R.id.action_edit).setIcon(
                            ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_content_save_white_24dp, null));
                else
                    optionsMenu.findItem(R.id.action_edit).setIcon(
                            ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_drag_variant_white_24dp, null));
            }

            if (optionsMenu.findItem(R.id.action_close) != null) {
                optionsMenu.findItem(R.id.action_close).setVisible(editMode);
            }
            if (optionsMenu.findItem(R.id.action_refresh) != null) {
                optionsMenu.findItem(R.id.action_refresh).setVisible(!editMode);
            }
            if (optionsMenu.findItem(R.id.action_search) != null) {
                optionsMenu.findItem(R.id.action_search).setVisible(!editMode);
            }
        }
        if (HomeActivity.getInstance() != null) HomeActivity.getInstance().setAddItemVisible(!editMode);
    }

    /**
     * When login is not allowed, favourites are reloaded from the local database with a diff;
     * otherwise the "live_fav" list is requested from the server under FavouriteRequest's tag.
     */
    private void fetchFavourites() {
        if (getContext() == null) return;
        final ArrayList<LiveModel> models = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getLivesByTopic(FAVOURITE_TOPIC_ID);
        if (!RegistrationState.isLoginAllowed(getContext())) {
            refreshList(false, true);
            return;
        }
        new FavouriteRequest(getContext(), FavouriteRequest.getClassName()).fetch("live_fav", null);
    }

    /* ------------ Loaders ------------ */
    private void addFavouriteTopic() {
        // Does nothing when there are no topics. Otherwise it puts the favourites entry at index
        // 0, pushes the list to the adapter, scrolls to the saved topic, and hides the topic
        // skeleton.
        if (getContext() == null || getActivity() == null || topics.size() == 0) return;
        String title = getActivity().getResources().getString(R.string.favourites);
        final TopicModel favouriteModel = new TopicModel(FAVOURITE_TOPIC_ID, title, "");
        topics.add(0, favouriteModel);
        topicAdapter.setTopics(topics);
        topicAdapter.notifyDataSetChanged();
        scrollToSelectedTopic();
        if (topicLoader != null) topicLoader.hide();
    }

    /**
     * The two flags give these cases. fullReload with the "FG" user agent shows the skeleton,
     * starts a network fetch and rebuilds the list without a diff. fullReload with any other agent
     * switches to a diff refresh. fullReload false with isRefreshed true runs a diff refresh. With
     * both false, only an empty result changes the list, by clearing it. Nothing happens while no
     * topic is saved.
     */
    private void refreshList(boolean fullReload, boolean isRefreshed) {
        AppLog.info("nora_test: updateRecycleView: SelectedTopic = %s , refreshFromServer = %s , isRefreshed = %s", PrefsStore.getTopic(getContext(), topicType).getIdTopic(), fullReload, isRefreshed);
        if (getContext() == null || getActivity() == null) return;
        final TopicModel model = PrefsStore.getTopic(getContext(), topicType);
        if (model == null || StringUtils.isBlank(model.getIdTopic())) return;
        try {
            boolean refreshFromServer = fullReload;
            boolean refreshList = isRefreshed;
            if (fullReload) {
                if (getActivity() != null && isAdded())
                    listLoader = Skeleton.bind(recyclerView).
                            adapter(liveAdapter).
                            load(layoutRes).
                            color(R.color.white).
                            show();

                if (getContext() == null || !MyApplication.userAgent.equals("FG")) {
                    refreshFromServer = false;
                    refreshList = true;
                } else {
                    if (HomeActivity.getInstance() != null)
                        HomeActivity.getInstance().setProgressVisible(true);
                    fetchLiveData();
                }
            }
            final boolean diffRequested = refreshList;
            final boolean serverRefresh = refreshFromServer;
            // The database query and the diff run on a new thread; computeListDiff returns to the
            // UI thread before it touches items.
            new Thread(() -> computeListDiff(model, diffRequested, serverRefresh)).start();
        } catch (Throwable er) {
            AppLog.info("nora_test: updateListView: error = %s", er.getMessage());
        }
    }

    /**
     * Sets the toolbar subtitle to the saved topic's name and leaves the subtitle unchanged when
     * no topic is saved; any exception is swallowed.
     */
    private void updateSelectedTopicTitle() {
        if (getContext() == null) return;
        try {
            if (PrefsStore.getTopic(getContext(), topicType) != null && !StringUtils.isBlank(PrefsStore.getTopic(getContext(), topicType).getIdTopic())) {
                if (HomeActivity.getInstance() != null)
                    HomeActivity.getInstance().setToolbarSubtitle(PrefsStore.getTopic(getContext(), topicType).getNameTopic());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false while the fragment is detached or no topic is saved; otherwise it compares the
     * saved id with the favourites id.
     */
    public boolean isFavouritesSelected() {
        if (getContext() == null) return false;
        TopicModel model = PrefsStore.getTopic(getContext(), topicType);
        return model != null &&
                !StringUtils.isBlank(model.getIdTopic()) &&
                model.getIdTopic().equals(FAVOURITE_TOPIC_ID);
    }

    /**
     * Removes the row last tapped in favourites, selectedLive, from items and tells the adapter
     * about that single position.
     */
    public void removeCurrentItem() {
        if (liveAdapter == null) return;
        AppLog.info("Nora_test: removeItemFromListView:");
        int pos = items.indexOf(selectedLive);
        items.remove(pos);
        liveAdapter.notifyItemRemoved(pos);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Only the grid layout in the main frame depends on orientation, so only that case gets a new
     * GridLayoutManager with the span count recomputed for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null || getContext() == null) return;
        if (!StringUtils.isBlank(settings.getChannelsView()) && settings.getChannelsView().equals("grid")) {
            if (recyclerView != null && playerFrame == 0) {
                GridLayoutManager gridLayoutManager;
                int width = AppHelper.getScreenDimension(getContext(), 156, newConfig.orientation);
                gridLayoutManager = new GridLayoutManager(getActivity(), width);
                recyclerView.setLayoutManager(gridLayoutManager);
            }
        }
    }

    /**
     * Stores the menu before updateMenuState runs, because that method does nothing while
     * optionsMenu is null; then it wires the search action view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.live_fragments_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        updateMenuState();
        MenuItem item_search = menu.findItem(R.id.action_search);
        setupSearch(item_search.getActionView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    /**
     * Every branch returns true, so the item counts as handled. Close reloads from the database
     * without saving the dragged order. Edit toggles only when there are more than one row, and
     * leaving edit mode this way saves the order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            AppLog.info("Nora_test: setupChannelsSearch: 1");
            if (editMode) return true;
            AppLog.info("Nora_test: setupChannelsSearch: 2");
            setupSearch(item.getActionView());
        } else if (item.getItemId() == R.id.action_refresh) {
            if (editMode) return true;
            refreshAll();
        } else if (item.getItemId() == R.id.action_close) {
            exitEditMode();
            refreshList(false, true);
        } else if (item.getItemId() == R.id.action_edit) {
            if (getActivity() == null || getContext() == null) return true;
            if (liveAdapter == null || liveAdapter.getLiveModels() == null) return true;
            if (liveAdapter.getLiveModels().size() > 1) {
                editMode = !editMode;
                dragCallback.setDragEnabled(editMode);
                setOrientationForEdit(editMode);
                updateEditMenuItems(editMode);
                if (editMode) {
                    if (getActivity() == null || !isAdded()) return true;
                    Toast.makeText(getContext(), getActivity().getString(R.string.message_drag_and_drop), Toast.LENGTH_SHORT).show();
                } else {
                    saveOrderAsync();
                }
            } else {
                if (getActivity() == null || !isAdded()) return true;
                Toast.makeText(getContext(), getActivity().getString(R.string.message_add_more_to_drag_and_drop), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        instance = null;
        super.onPause();
    }

    /**
     * In the main frame it refreshes the subtitle and may show an interstitial. When favourites is
     * selected it reloads the list on every resume after the first, to pick up changes made
     * elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null || getActivity() == null) return;
        instance = this;

        KeyboardUtils.hideKeyboard(getActivity());

        if (playerFrame == 0) {
            updateSelectedTopicTitle();
            AdManager.showInterstitial(getActivity());

            if (isFavouritesSelected()) {
                if (firstRun) {
                    firstRun = false;
                } else {
                    refreshList(false, true);
                }
            }
        }
    }

    /**
     * Registration runs from onStart to onStop, so events posted while the fragment is stopped are
     * not received.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Also hides the progress bar and cancels any search in flight, since their results would not
     * be handled after unregistering.
     */
    @Override
    public void onStop() {
        if (HomeActivity.getInstance() != null) HomeActivity.getInstance().setProgressVisible(false);
        RequestManager.getInstance(getContext()).cancelRequest(SearchLiveRequest.getClassName());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The arguments and settings are read before setup, because topicType, playerFrame and the
     * channels view setting shape the recyclers built next. The banner ad is added only in the
     * main frame.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("type")) topicType = args.getString("type");
            if (args.containsKey("KEY_MULTY_PLAYER_FRAME"))
                playerFrame = args.getInt("KEY_MULTY_PLAYER_FRAME");
        }
        settings = PrefsStore.getLocalSettings(getContext());
        setupTopicsRecycler(getView());
        if (playerFrame == 0 && getView() != null && getActivity() != null)
            PromoDialogs.showBannerAd(getActivity(), getView().findViewById(R.id.mod_bar_framelayout), getActivity().getSupportFragmentManager());
    }

}
