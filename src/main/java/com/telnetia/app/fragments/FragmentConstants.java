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
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import app.ads.AdManager;
import com.telnetia.app.Ads.Web.WebAdsHelper;
import app.dialogs.DialogLauncher;
import app.dialogs2.TutorialHelper;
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

import app.network2.FavouriteRequest;
import app.network2.FavouriteRequest2;
import app.network2.LiveByTopicRequest;
import app.network2.LiveTopicsRequest;
import app.network2.SearchLiveRequest;

import app.m3u.M3uLoader;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import app.adapters.MixedAdapter;
import app.adapters.SearchResultAdapter;
import app.adapters.TopicAdapter;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;

import drag.DragCallback;
import drag.DragListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentConstants extends Fragment implements DragListener {
    /**
     * Topic id for the favourites entry in the strip, and the topic key under which LiveDatabase
     * stores and orders favourite channels.
     */
    public static String FAVOURITE_TOPIC = "FAVOURITE_CHANNELS_TOPIC";
    /**
     * Set in onResume and cleared in onPause, so getInstance returns null whenever the fragment is
     * not resumed.
     */
    private static FragmentConstants currentInstance;
    /**
     * Rows shown by liveAdapter: LiveModel entries plus ad entries added by WebAdsHelper, hence
     * Object. The list is given to MixedAdapter at construction and is only changed in place, with
     * the adapter notified after each change.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Milliseconds between submitting a search query and running the search.
     */
    private final int searchDelay = 400;
    /**
     * Replaced by the database read in loadTopics or by a RefreshLiveTopics event. Once
     * insertFavouriteTopic has run, index 0 holds the favourites entry and the fetched topics
     * start at index 1.
     */
    private ArrayList<TopicModel> topics = new ArrayList<>();
    /**
     * Null until onCreateOptionsMenu runs; every menu helper returns early while it is null.
     */
    Menu optionsMenu;
    private MixedAdapter liveAdapter;
    private SearchView searchView;
    private SearchResultAdapter suggestionAdapter;
    private TopicAdapter topicAdapter;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Tab type, "tv" unless the "type" argument overrides it. It keys the saved topic in
     * PrefsStore and the database queries, and events for any other type are dropped.
     */
    private String type = "tv";
    private RecyclerView recyclerView;
    /**
     * 0 for a normal tab. A non-zero value from the KEY_MULTY_PLAYER_FRAME argument makes a long
     * click open the player in that frame, makes a plain click do nothing, and skips ads and
     * resume work.
     */
    private int multiPlayerFrame = 0;
    /**
     * Replaced as a whole on each search; onSearchItemClick indexes it by dropdown position, so it
     * has to stay in step with what suggestionAdapter shows.
     */
    private ArrayList<LiveModel> searchResults;
    private CountDownTimer searchTimer;
    private SkeletonScreen loadingBar;
    private SkeletonScreen emptyBar;
    /**
     * Computed in fetchLiveList only when isRefresh is set, and read in updateLiveList. While it
     * is null, a refresh that does not come from the server leaves the list as it is.
     */
    private DiffUtil.DiffResult diffResult = null;
    private ItemTouchHelper itemTouchHelper;
    private DragCallback dragAdapter;
    /**
     * Lets the first onResume skip the favourites reload; every later resume reloads favourites
     * from the database.
     */
    private boolean firstRun = true;
    /**
     * True while favourites are being reordered by drag.
     */
    public boolean editMode = false;
    private LocalSettingsModel localSettings;
    /**
     * Item layout of the current list or grid, reused as the shape of the skeleton placeholder
     * shown while loading.
     */
    private int itemLayoutRes;
    /**
     * Last favourite the user clicked; removeSelectedItem removes this entry.
     */
    private LiveModel selectedLive;

    /**
     * Leaves edit mode without saving the order, unlike toggling the edit button, which calls
     * startSaveOrder. dragAdapter is only set once setupRecycler has run.
     */
    private void exitEditMode() {
        if (getContext() == null || getActivity() == null) return;
        editMode = false;
        dragAdapter.setDragEnabled(editMode);
        setOrientationLocked(editMode);
        updateEditModeMenu(editMode);
    }

    public static FragmentConstants getInstance() {
        return currentInstance;
    }

    /**
     * Runs on the UI thread. On error it shows a toast chosen by connectivity and hides the
     * progress bar. With new data it reloads favourites from the database as a diffed refresh, and
     * updateLiveList then hides the progress bar. With no new data it only hides the progress bar.
     */
    private void onFavouriteRefreshed(RefreshFavourite event) {
        if (event.isError()) {
            if (getContext() == null) {
                return;
            }

            if (NetworkUtils.isOnline(getContext())) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getContext(),
                            getActivity().getResources().getString(R.string.play_error_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getContext(),
                            getActivity().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }

            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setProgressVisible(false);
            }

        } else if (event.isNewData()) {
            refreshContent(false, true);
        } else {
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setProgressVisible(false);
            }
        }
    }

    /**
     * Runs on the UI thread. On success it reloads the list from the database; on failure it shows
     * the event's message when online, or the no-network text when offline, and hides the progress
     * bar.
     */
    private void onM3uDownloaded(M3uDownloaded event) {
        if (event.isSuccess()) {
            refreshContent(false, true);
        } else {
            if (NetworkUtils.isOnline(getContext())) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getContext(),
                            event.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getContext(),
                            getActivity().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }

            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setProgressVisible(false);
            }
        }
    }

    /**
     * Runs after the server topic list has replaced topics. If no topic is saved for this type,
     * the first fetched topic is chosen and loaded. At this point index 0 is a real topic, because
     * the favourites entry is only added afterwards.
     */
    private void onTopicsRefreshed() {

        if ((PrefsStore.getTopic(getContext(), type) == null || StringUtils.isEmpty(PrefsStore.getTopic(getContext(), type).getIdTopic()))
                && topics.size() > 0) {
            // no topic selected , get from fetch result
            PrefsStore.saveTopic(getContext(), type, topics.get(0));
            updatePlayerSelection();
            refreshContent(true, false);
        }

        insertFavouriteTopic();
    }

    /**
     * Clears the topics, so insertFavouriteTopic returns early and the strip stays empty.
     * refreshContent then does nothing unless a topic is still saved in PrefsStore.
     */
    private void onEmptyTopics(EmptyLiveTopics event) {
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_LONG).show();
        }
        topics.clear();
        insertFavouriteTopic();
        if (emptyBar != null) {
            emptyBar.hide();
        }

        refreshContent(false, true);
    }

    /**
     * Handles the channels of the selected topic coming back from the server, following the same
     * error, new-data and no-change branches as onFavouriteRefreshed.
     */
    private void onLiveByTopicRefreshed(RefreshLiveByTopic event) {

        if (event.isError()) {

            if (getContext() == null) {
                return;
            }

            if (NetworkUtils.isOnline(getContext())) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getContext(),
                            getActivity().getResources().getString(R.string.play_error_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getContext(),
                            getActivity().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }

            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setProgressVisible(false);
            }

        } else if (event.isNewData()) {
            refreshContent(false, true);
        } else {
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setProgressVisible(false);
            }
        }

    }

    /**
     * Runs on a worker thread started by startSaveOrder. It writes each favourite's position to
     * the database, then sends the reordered list as JSON under the "reorder" action.
     */
    private void saveOrder() {
        ArrayList<LiveModel> items = new ArrayList<>();
        // The counter starts at the total row count, ads included, and drops only for channels, so
        // the top row gets the highest value. Example: rows [ad, A, B] give A 3 and B 2.
        int orderCounter = liveAdapter.getLiveModels().size();
        for (Object item : liveAdapter.getLiveModels()) {
            if (item instanceof LiveModel) {
                LiveDatabase.getInstance(getContext()).liveDao().updateOrder(((LiveModel) item).getIdLive(), orderCounter--, FAVOURITE_TOPIC);
                items.add((LiveModel) item);
            }
        }

        if (RegistrationState.isLoginAllowed(getContext())) {
            new FavouriteRequest2(getContext(), FavouriteRequest2.getClassName()).submitFavourite("live_fav", new Gson().toJson(items), "reorder");
        }
    }

    /**
     * The position indexes searchResults. Results without a URL are not opened.
     */
    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getContext() == null || getActivity() == null) return;
        KeyboardUtils.hideKeyboard(getActivity());

        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().resetToolbar();
        }

        if (searchResults.get(position).getUrl() != null) {
            // With the "FG" agent, it also requests the channels of the result's topic under the
            // "search_live" tag. The response only reaches this fragment when that topic is the
            // one selected.
            if (getContext() != null && MyApplication.userAgent.equals("FG")) {
                if (searchResults != null && searchResults.get(position) != null && !StringUtils.isEmpty(searchResults.get(position).getName()) && !StringUtils.isEmpty(searchResults.get(position).getIdTopic())) {
                    new LiveByTopicRequest(getContext(), "search_live").fetchLiveByTopic(searchResults.get(position).getType(), searchResults.get(position).getIdTopic());
                }
            }
            // play result
            NavigationHelper.openLive(getContext(), searchResults.get(position));
        }
    }

    /**
     * Callback from TopicAdapter: saves the topic, updates the toolbar subtitle, loads its
     * channels with a skeleton, and resets the menu, because the edit button depends on whether
     * favourites is selected.
     */
    private void onTopicSelected(TopicModel event) {
        PrefsStore.saveTopic(getContext(), type, event);
        updatePlayerSelection();
        refreshContent(true, false);
        updateMenuItems();
    }

    /**
     * Runs on the UI thread after loadTopics has read the cached topics. It picks the first topic
     * if none is saved and adds the favourites entry. With "FG" it also requests a fresh topic
     * list, whose reply replaces topics through RefreshLiveTopics. Building the channel recycler
     * last starts the first content load.
     */
    private void onFirstRunLoaded() {
        // check selected topic
        boolean setFirtSelection = StringUtils.isEmpty(PrefsStore.getTopic(getContext(), type).getIdTopic()) && topics.size() > 0;
        if (setFirtSelection) {
            // no topic selected , get from fetch result
            PrefsStore.saveTopic(getContext(), type, topics.get(0));
            AppLog.info("lana_test: firstRun: SelectedTopic = %s", PrefsStore.getTopic(getContext(), type).getIdTopic());
            updatePlayerSelection();
        }
        insertFavouriteTopic();

        if (getContext() != null && MyApplication.userAgent.equals("FG")) {
            // sync topiclist
            new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName()).fetchLiveTopics(type);
        }

        setupRecycler(getView());
    }

    /**
     * Worker thread: reads the cached topics for this type, then continues on the UI thread.
     * Failures are only logged.
     */
    private void loadTopics() {
        try {
            topics = (ArrayList<TopicModel>) LiveDatabase.getInstance(getContext())
                    .topicDao().get(type);

            // check if firstRun
            if (getContext() == null || getActivity() == null) return;
            getActivity().runOnUiThread(this::onFirstRunLoaded);

        } catch (Throwable throwable) {
            AppLog.info("lana_test: setupHorizontalRecycleView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Three paths. An empty list clears the rows. A server load replaces the rows and redraws
     * everything. A local refresh with a diff replaces the rows and dispatches only the changes. A
     * local load without refresh leaves non-empty data untouched.
     */
    private void updateLiveList(ArrayList<LiveModel> freshList, boolean fromServer, boolean isRefresh) {
        if (freshList.size() > 0) {
            if (fromServer) {
                items.clear();
                items.addAll(freshList);

                // Ads are added only in a normal tab with an ad model in settings, passing 3 and
                // the model's getLiveBan value.
                if (multiPlayerFrame == 0 && getContext() != null && PrefsStore.getSettings(getContext()) != null && PrefsStore.getSettings(getContext()).getAdsModel() != null) {
                    WebAdsHelper.addNativeAdToRecyclerView(getContext(), items, liveAdapter, 3, PrefsStore.getSettings(getContext()).getAdsModel().getLiveBan());
                }

                liveAdapter.notifyDataSetChanged();
            } else {
                // The rows are swapped before dispatch so that the adapter's positions match the
                // content the diff was computed against.
                if (isRefresh && diffResult != null) {
                    items.clear();
                    items.addAll(freshList);
                    diffResult.dispatchUpdatesTo(liveAdapter);

                    if (multiPlayerFrame == 0 && getContext() != null && PrefsStore.getSettings(getContext()) != null && PrefsStore.getSettings(getContext()).getAdsModel() != null) {
                        WebAdsHelper.addNativeAdToRecyclerView(getContext(), items, liveAdapter, 3, PrefsStore.getSettings(getContext()).getAdsModel().getLiveBan());
                    }
                }
            }
        } else {
            items.clear();
            liveAdapter.notifyDataSetChanged();
        }

        // A server load that returns no rows keeps the skeleton visible; a refresh always hides
        // it.
        if (freshList.size() > 0 || isRefresh) {
            // hide loading
            if (loadingBar != null) {
                loadingBar.hide();
            }
        }

        if (isRefresh) {
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setProgressVisible(false);
            }
        }
    }

    /**
     * Worker thread. Favourites are read by FAVOURITE_TOPIC. Any other topic is read by type and
     * by the topic currently saved in PrefsStore, not by model's id. Adapter work then moves to
     * the UI thread.
     */
    private void fetchLiveList(TopicModel model, boolean isRefresh, boolean fromServer) {
        try {
            ArrayList<LiveModel> freshList;
            if (model.getIdTopic().equals(FAVOURITE_TOPIC)) {
                freshList = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext())
                        .liveDao().getLivesByTopic(FAVOURITE_TOPIC);
            } else {
                freshList = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext())
                        .liveDao().searchByTypeAndTopic(type, PrefsStore.getTopic(getContext(), type).getIdTopic());
            }

            if (getContext() == null || getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                // calculate diff
                if (isRefresh) {
                    // The diff is computed on the UI thread against the list the adapter shows at
                    // that moment; updateLiveList swaps the items and dispatches it right after.
                    diffResult = DiffUtil.calculateDiff(new LiveModelDiffCallback(liveAdapter.getLiveModels(), freshList));
                }
                updateLiveList(freshList, fromServer, isRefresh);
            });

        } catch (Throwable throwable) {
            AppLog.info("lana_test: updateListView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Cancels any pending request of the kind about to be sent, so at most one is pending per tag.
     * Favourites go through loadFavouriteLive; other topics fetch their channels, which come back
     * as RefreshLiveByTopic.
     */
    private void syncFavouriteState() {

        if (getContext() == null) return;

        if (isFavouriteSelected()) {
            // cancel fav request
            RequestManager.getInstance(getContext()).cancelRequest(FavouriteRequest.getClassName());
            loadFavouriteLive();

        } else {
            // cancel selected topic request
            RequestManager.getInstance(getContext()).cancelRequest(LiveByTopicRequest.getClassName());

            if (PrefsStore.getTopic(getContext(), type) != null && !StringUtils.isEmpty(PrefsStore.getTopic(getContext(), type).getIdTopic())) {
                new LiveByTopicRequest(getContext(), LiveByTopicRequest.getClassName()).fetchLiveByTopic(
                        type, PrefsStore.getTopic(getContext(), type).getIdTopic());
            }
        }
    }

    /**
     * Restarts the topic list request; the result comes back as RefreshLiveTopics or
     * EmptyLiveTopics.
     */
    private void syncSelectedTopic() {
        if (getContext() == null) return;
        // cancel topic list request
        RequestManager.getInstance(getContext()).cancelRequest(LiveTopicsRequest.getClassName());
        new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName()).fetchLiveTopics(type);
    }

    /**
     * Bound to the alert menu item. With "FG" it resyncs the channels and the topic list.
     * Otherwise it downloads the playlist at the URL in the Xtream settings again, and the result
     * comes back as M3uDownloaded.
     */
    private void onEditToggle() {
        // reload content from server
        if (getContext() == null) return;

        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().setProgressVisible(true);
        }

        if (MyApplication.userAgent.equals("FG")) {
            syncFavouriteState();
            syncSelectedTopic();

        } else {
            RequestManager.getInstance(getContext()).cancelRequest(M3uLoader.getTag());
            new M3uLoader(getContext(), M3uLoader.getTag())
                    .fetchPlaylist(PrefsStore.getXtreamSettings(getContext()).getUrl());
        }
    }

    /**
     * Saving touches the database, so it runs on a new thread, and only when there is at least one
     * row.
     */
    private void startSaveOrder() {
        if (getContext() == null || getActivity() == null) return;
        if (liveAdapter != null && liveAdapter.getLiveModels() != null && liveAdapter.getLiveModels().size() > 0) {
            new Thread(this::saveOrder).start();
        }
    }

    /**
     * Takes the last topic whose id matches the saved one and scrolls to the item before it, so
     * the previous chip stays visible. Example: a match at index 4 scrolls to 3; index 0 or no
     * match scrolls to 0.
     */
    private void scrollToSelectedTopic() {
        if (getContext() == null || getActivity() == null) return;
        int itemOffset = 0;
        String selectedId = PrefsStore.getTopic(getContext(), type).getIdTopic();

        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getIdTopic().equals(selectedId)) {
                itemOffset = i;
            }
        }

        if (itemOffset != 0) {
            layoutManager.scrollToPositionWithOffset(itemOffset - 1, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(itemOffset, 0);
        }
    }

    /**
     * Called from onCreateOptionsMenu and again each time the search action is chosen. Each call
     * clears earlier suggestions; only the first call with a context wires the views, and later
     * calls return once searchView is set.
     */
    private void setupSearch(View rootView) {
        LiveModel searching;

        AppLog.info("Lana_test: setupChannelsSearch: ");
        if (searchResults != null && suggestionAdapter != null) {
            searchResults = new ArrayList<>();
            suggestionAdapter.setItems(searchResults);
        }

        if (searchView != null || getContext() == null) {
            return;
        }

        searchView = (SearchView) rootView;

        // The text field inside the appcompat SearchView, found by appcompat's search_src_text id,
        // which takes the suggestion adapter.
        final SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        autoComplete.setBackgroundColor(getActivity().getResources().getColor(R.color.main_color_black_red));
        autoComplete.setTextColor(Color.WHITE);
        autoComplete.setDropDownBackgroundResource(android.R.color.holo_blue_light);

        suggestionAdapter = new SearchResultAdapter(getContext()
                , android.R.layout.simple_dropdown_item_1line);
        autoComplete.setAdapter(suggestionAdapter);

        autoComplete.setOnItemClickListener(this::onSearchItemClick);
        autoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // on focus lost
                if (!autoComplete.isFocused()) {
                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().resetToolbar();
                    }
                }
            }
        });

        // Placeholder row shown in the dropdown while a search is running.
        searching = new LiveModel();
        searching.setName(getActivity().getResources().getString(R.string.searching));
        searching.setType("Searching");
        searching.setIdLive("Searching");


        // Searching happens only on submit; text changes are ignored. Each submit cancels the
        // pending timer, so only the last query within the delay is searched.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }

                // Counts down searchDelay milliseconds, then onFinish runs the search.
                searchTimer = new CountDownTimer(searchDelay, 500) {
                    @Override
                    public void onTick(long l) {
                        // no need tick
                    }

                    @Override
                    public void onFinish() {
                        // Queries that are empty or a single character long are ignored.
                        if (StringUtils.isEmpty(query) || query.length() <= 1) {
                            return;
                        }

                        if (getContext() == null || getActivity() == null) return;

                        searchResults = new ArrayList<>();
                        searchResults.add(searching);
                        suggestionAdapter.setItems(searchResults);

                        // The dropdown is refreshed only while the search field is expanded.
                        if (!searchView.isIconified()) {
                            suggestionAdapter.notifyDataSetChanged();
                        }

                        // With "FG" the search goes to the server through a callback; otherwise it
                        // queries the database by name inside onFinish.
                        if (MyApplication.userAgent.equals("FG")) {
                            new SearchLiveRequest(getContext(), SearchLiveRequest.getClassName()).searchLive(query, new SearchLiveRequest.SearchCallback() {
                                @Override
                                public void onResult(String status, String message, SearchLive model) {
                                    if (getActivity() == null || getContext() == null) return;

                                    AppLog.info("Lana_test: SearchLive: %s", type);
                                    // Only the "success" status replaces the placeholder; any
                                    // other status shows its message in a snackbar and leaves the
                                    // placeholder in place.
                                    if (status.equals("success")) {
                                        searchResults = new ArrayList<>();
                                        searchResults.addAll(model.getChannelItemList());
                                        suggestionAdapter.setItems(searchResults);

                                        if (!searchView.isIconified()) {
                                            suggestionAdapter.notifyDataSetChanged();
                                        }

                                    } else {
                                        SnackbarHelper.showSnackbar(message, getActivity(), 0);
                                    }
                                }
                            });

                        } else {
                            searchResults = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().searchByName(query);
                            suggestionAdapter.setItems(searchResults);

                            if (!searchView.isIconified()) {
                                suggestionAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                };
                searchTimer.start();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });
    }

    /**
     * Runs after a topic change or when the menu is created. The edit button is toggled only when
     * its visibility differs from whether favourites is selected. Done is hidden unless favourites
     * is selected and edit mode is on, and any active edit mode is left without saving.
     */
    private void updateMenuItems() {

        if (optionsMenu == null) return;
        boolean isFavouriteSelected = isFavouriteSelected();
        if (optionsMenu.findItem(R.id.action_edit) != null
                && ((!optionsMenu.findItem(R.id.action_edit).isVisible()) == isFavouriteSelected)) {
            // show or hide edit button
            optionsMenu.findItem(R.id.action_edit).setVisible(isFavouriteSelected);
        }

        if (optionsMenu.findItem(R.id.action_done) != null
                && optionsMenu.findItem(R.id.action_done).isVisible()
                && (!isFavouriteSelected || !editMode)) {
            optionsMenu.findItem(R.id.action_done).setVisible(false);
        }

        if (editMode) {
            exitEditMode();
        }

        // The edit tutorial is shown only on non-TV devices, for favourites with more than one
        // row.
        if (isFavouriteSelected && getContext() != null && getActivity() != null && !AppHelper.isTvDevice(getContext())) {
            if (HomeActivity.getInstance() != null) {
                if (liveAdapter != null && liveAdapter.getLiveModels() != null && liveAdapter.getLiveModels().size() > 1) {
                    TutorialHelper.showEditTutorial(getContext(), getActivity(), HomeActivity.getInstance().toolbar);
                }
            }
        }
    }

    /**
     * Builds the topic strip. Its layoutManager field is the one scrollToSelectedTopic uses. The
     * add button opens the topics dialog, or shows a toast when there are no topics. The cached
     * topics are then loaded on a new thread.
     */
    private void setupTopicRecycler(View rootView) {
        try {
            if (getContext() == null || getActivity() == null) return;

            topicAdapter = new TopicAdapter(getActivity(), topics, this::onTopicSelected, type);
            layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            final RecyclerView topicReyclerView = rootView.findViewById(R.id.topics_recycler_view);
            topicReyclerView.setLayoutManager(layoutManager);
            topicReyclerView.setAdapter(topicAdapter);
            topicReyclerView.setNestedScrollingEnabled(false);

            rootView.findViewById(R.id.topics_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() == null || getActivity() == null) return;
                    // show dialog for topics
                    if (topics.size() != 0) {
                        DialogLauncher.showTopicsDialog(getContext(), type, topics, getActivity().getSupportFragmentManager());
                    } else {
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.no_topic), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            if (getActivity() != null && isAdded()) {
                // Skeleton over the strip until topics arrive; insertFavouriteTopic or
                // onEmptyTopics hides it.
                emptyBar = Skeleton.bind(topicReyclerView)
                        .adapter(topicAdapter)
                        .load(R.layout.topic_item_shimmer)
                        .color(R.color.white)
                        .show();
            }

            // fetch topics on separated thread
            new Thread(this::loadTopics).start();

        } catch (Throwable throwable) {
            AppLog.info("lana_test: setupHorizontalRecycleView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Builds the channel list or grid once topics are known. It needs localSettings from
     * onViewCreated. The drag helper is attached before the adapter is set.
     */
    private void setupRecycler(View rootView) {
        try {

            if (getContext() == null || getActivity() == null) return;

            recyclerView = rootView.findViewById(R.id.recycler_view);

            MixedAdapter.MixedListener clickListener = new MixedAdapter.MixedListener() {
                @Override
                public void onItemClick(Object item) {
                    if (getActivity() == null) return;
                    if (multiPlayerFrame != 0) return;

                    if (isFavouriteSelected()) {
                        selectedLive = (LiveModel) item;
                        if (editMode) return;
                    }

                    // show options dialog
                    DialogLauncher.showLiveOptionsDialog(getContext(), (LiveModel) item, null, getActivity().getSupportFragmentManager());
                }

                @Override
                public void onItemLongClick(Object item) {
                    if (editMode) {
                        return;
                    }

                    if (getContext() == null || getActivity() == null) return;

                    LiveModel finalItem = (LiveModel) item;
                    if (multiPlayerFrame != 0) {
                        EventBus.getDefault().post(new CloseLiveFragmentDialog(multiPlayerFrame, true));
                        NavigationHelper.openPlayer(getActivity(), finalItem, multiPlayerFrame);

                    } else {

                        // Stamps the saved topic id on the channel before opening it; with "FG"
                        // the channel id is also stored as LOG_LIVE.
                        TopicModel selectedTopic = PrefsStore.getTopic(getContext(), type);
                        if (selectedTopic != null && !StringUtils.isEmpty(selectedTopic.getIdTopic())) {
                            ((LiveModel) item).setIdTopic(selectedTopic.getIdTopic());
                        }

                        NavigationHelper.openLive(getContext(), finalItem);
                        if (getContext() != null && MyApplication.userAgent.equals("FG")) {
                            SettingStore.saveSetting(getContext(), "LOG_LIVE", finalItem.getIdLive());
                        }
                    }
                }
            };

            if (getActivity() == null || getContext() == null) {
                return;
            }

            // "grid" in the local settings selects a grid; any other or empty value gives a
            // vertical full-width list.
            if (!StringUtils.isEmpty(localSettings.getChannelsView()) && localSettings.getChannelsView().equals("grid")) {
                // The column count comes from AppHelper.getScreenDimension with 156 and the
                // current orientation; a multi-player frame passes 6 in its place.
                int mode = multiPlayerFrame == 0 ? MyApplication.orientation : 6;
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppHelper.getScreenDimension(getContext(), 156, mode));
                recyclerView.setLayoutManager(layoutManager);
                liveAdapter = new MixedAdapter(getActivity(), items, R.layout.item_grid,
                        R.layout.item_grid_ad_topon, R.layout.item_grid_ad_web, clickListener, null);
                itemLayoutRes = R.layout.item_grid;
            } else {
                WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                liveAdapter = new MixedAdapter(getActivity(), items, R.layout.item_live_list,
                        R.layout.item_live_list_ad_topon, R.layout.item_live_list_ad_web, clickListener, null);
                itemLayoutRes = R.layout.item_live_list;
            }

            // Drag stays off until edit mode turns it on; startDrag sends viewholders from the
            // adapter to itemTouchHelper.
            dragAdapter = new DragCallback(liveAdapter);
            itemTouchHelper = new ItemTouchHelper(dragAdapter);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.setAdapter(liveAdapter);
            recyclerView.setNestedScrollingEnabled(false);


            // First load: skeleton plus server sync, or a local refresh for agents other than
            // "FG".
            refreshContent(true, false);


        } catch (Throwable throwable) {
            AppLog.info("lana_test: setupRecycleView: error = %s", throwable.getMessage());
        }
    }

    /**
     * While locked, the activity is held in portrait when MyApplication.orientation is 1 and in
     * landscape otherwise. Unlocking clears the requested orientation and sets the status bar up
     * again.
     */
    private void setOrientationLocked(boolean locked) {

        if (getActivity() == null) return;

        if (locked) {
            if (MyApplication.orientation == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            WindowHelper.setDefaultBackground(getContext(), getActivity().getWindow());
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            WindowHelper.setupStatusBar(getContext(), getActivity().getWindow(), MyApplication.orientation);
        }
    }

    /**
     * With lock true, the done item shows, the alert and search items and the home add button
     * hide, and the edit item gets the gen_edit icon; false reverses all of this and sets the
     * gen_lock icon.
     */
    private void updateEditModeMenu(boolean lock) {
        if (this.optionsMenu != null && getContext() != null) {

            if (this.optionsMenu.findItem(R.id.action_edit) != null) {
                if (lock) {
                    // set edit icon
                    this.optionsMenu.findItem(R.id.action_edit).setIcon(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.gen_edit, null));
                } else {
                    // set lock icon
                    this.optionsMenu.findItem(R.id.action_edit).setIcon(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.gen_lock, null));
                }
            }

            if (this.optionsMenu.findItem(R.id.action_done) != null) {
                this.optionsMenu.findItem(R.id.action_done).setVisible(lock);
            }

            if (this.optionsMenu.findItem(R.id.action_alert) != null) {
                this.optionsMenu.findItem(R.id.action_alert).setVisible(!lock);
            }

            if (this.optionsMenu.findItem(R.id.action_search) != null) {
                this.optionsMenu.findItem(R.id.action_search).setVisible(!lock);
            }
        }

        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().setAddItemVisible(!lock);
        }
    }

    /**
     * When login is allowed, favourites are fetched from the server and come back as
     * RefreshFavourite; otherwise the list is reloaded from the database as a refresh.
     */
    private void loadFavouriteLive() {

        if (getContext() == null) return;

        ArrayList<LiveModel> items = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getLivesByTopic(FAVOURITE_TOPIC);
        if (RegistrationState.isLoginAllowed(getContext())) {
            new FavouriteRequest(getContext(), FavouriteRequest.getClassName()).fetch("live_fav", null);
            return;
        } else {
            refreshContent(false, true);
            return;
        }
    }

    /**
     * Puts the favourites entry at index 0 and redraws the strip. It returns early when topics is
     * empty and needs topicAdapter from setupTopicRecycler.
     */
    private void insertFavouriteTopic() {
        if (getContext() == null || getActivity() == null || topics.size() == 0) return;
        TopicModel favourite = new TopicModel(FAVOURITE_TOPIC, getActivity().getResources().getString(R.string.favourites)
                , "");
        topics.add(0, favourite);
        topicAdapter.setTopics(topics);
        topicAdapter.notifyDataSetChanged();
        scrollToSelectedTopic();

        if (emptyBar != null) {
            emptyBar.hide();
        }
    }

    /**
     * fromServer shows the skeleton and starts a sync; isRefresh asks for a diffed update. For
     * agents other than "FG" a server load turns into a local refresh. Example: "FG" with (true,
     * false) shows the skeleton and progress bar, sends the sync request, then reads the cache and
     * redraws all rows; the server reply later calls (false, true).
     */
    private void refreshContent(boolean fromServer, boolean isRefresh) {
        AppLog.info("lana_test: updateRecycleView: SelectedTopic = %s , refreshFromServer = %s , isRefreshed = %s",
                PrefsStore.getTopic(getContext(), type).getIdTopic(),
                fromServer, isRefresh);

        if (getContext() == null || getActivity() == null) return;
        TopicModel selctedTopic = PrefsStore.getTopic(getContext(), type);
        // Without a saved topic there is nothing to query, so nothing loads.
        if (selctedTopic == null || StringUtils.isEmpty(selctedTopic.getIdTopic())) {
            return;
        }

        try {

            // show loading
            if (fromServer) {
                if (getActivity() != null && isAdded()) {
                    loadingBar = Skeleton.bind(recyclerView)
                            .adapter(liveAdapter)
                            .load(itemLayoutRes)
                            .color(R.color.white)
                            .show();
                }

                if (getContext() == null || !MyApplication.userAgent.equals("FG")) {
                    fromServer = false;
                    isRefresh = true;
                } else {

                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().setProgressVisible(true);
                    }

                    syncFavouriteState();
                }
            }


            // Effectively-final copies, because fromServer and isRefresh may be reassigned above
            // and the lambda must capture final values.
            final TopicModel finalselectedTopic = selctedTopic;
            final boolean finalfromServer = fromServer;
            final boolean finalisRefresh = isRefresh;
            new Thread(() -> fetchLiveList(finalselectedTopic, finalisRefresh, finalfromServer)).start();

        } catch (Throwable throwable) {
            AppLog.info("lana_test: updateListView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Shows the saved topic's name as the toolbar subtitle; any exception is swallowed.
     */
    private void updatePlayerSelection() {
        try {

            if (getContext() == null) return;

            if (PrefsStore.getTopic(getContext(), type) != null && !StringUtils.isEmpty(PrefsStore.getTopic(getContext(), type).getIdTopic())) {

                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().setToolbarSubtitle(PrefsStore.getTopic(getContext(), type).getNameTopic());
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * True only when the saved topic id for this type is FAVOURITE_TOPIC; false without a context.
     */
    public boolean isFavouriteSelected() {
        if (getContext() == null) return false;
        TopicModel selectedModel = PrefsStore.getTopic(getContext(), type);
        if (selectedModel != null && !StringUtils.isEmpty(selectedModel.getIdTopic())
                && selectedModel.getIdTopic().equals(FAVOURITE_TOPIC)) {
            return true;
        }

        return false;
    }

    /**
     * Finds selectedLive in the rows with indexOf, which compares by equals, and removes it with a
     * single-item notification.
     */
    public void removeSelectedItem() {
        if (liveAdapter == null) return;
        AppLog.info("Lana_test: removeItemFromListView:");
        int position = items.indexOf(selectedLive);
        items.remove(position);
        liveAdapter.notifyItemRemoved(position);
    }

    /**
     * DragListener callback that starts dragging the given row.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Only a grid in a normal tab is rebuilt, with a column count taken from the new orientation;
     * the adapter and its rows are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null || getContext() == null) return;

        if (!StringUtils.isEmpty(localSettings.getChannelsView()) && localSettings.getChannelsView().equals("grid") &&
                recyclerView != null && multiPlayerFrame == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), AppHelper.getScreenDimension(getContext(), 156, newConfig.orientation)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_live, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is stored before updateMenuItems, which reads optionsMenu.
        optionsMenu = menu;
        updateMenuItems();
        setupSearch(menu.findItem(R.id.action_search).getActionView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_live, container, false);
        return view;
    }

    /**
     * Runs on the thread that posts the event and brings the strip highlight, scroll position,
     * subtitle, content and menu in line with the topic now saved.
     */
    @Subscribe
    public void onMessageEvent(UpdateSelectedLiveTopic event) {
        if (getActivity() == null || getContext() == null) {
            return;
        }

        topicAdapter.refreshSelection();
        scrollToSelectedTopic();
        updatePlayerSelection();
        refreshContent(true,false);
        updateMenuItems();
    }

    /**
     * Every item is reported as handled. Done leaves edit mode and reloads from the database
     * without saving the order. Edit toggles only with more than one row, and turning it off saves
     * the order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.action_search) {
            AppLog.info("Lana_test: setupChannelsSearch: 1");
            if (!editMode) {
                AppLog.info("Lana_test: setupChannelsSearch: 2");
                setupSearch(item.getActionView());
            }

        } else if (item.getItemId() == R.id.action_alert) {
            // alert
            if (!editMode) {
                onEditToggle();
            }

        } else if (item.getItemId() == R.id.action_done) {
            // done
            exitEditMode();
            refreshContent(false, true);

        } else if (item.getItemId() == R.id.action_edit) {

            // edit
            if (getActivity() == null || getContext() == null) return true;
            if (liveAdapter != null && liveAdapter.getLiveModels() != null) {
                if (liveAdapter.getLiveModels().size() > 1) {
                    editMode = !editMode;
                    dragAdapter.setDragEnabled(editMode);
                    setOrientationLocked(editMode);
                    updateEditModeMenu(editMode);
                    if (editMode) {
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getContext(), getActivity().getString(R.string.enter_edit_mode_hint), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // exit edit mode
                        startSaveOrder();
                    }

                } else {
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(getContext(), getActivity().getString(R.string.you_have_only_one_item), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Cleared before super so getInstance stops returning this fragment as soon as it pauses.
     */
    @Override
    public void onPause() {
        currentInstance = null;
        super.onPause();
    }

    /**
     * In a normal tab it refreshes the subtitle, sets up the interstitial ad, and on every resume
     * but the first reloads favourites from the database.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getContext() == null || getActivity() == null) return;
        currentInstance = this;

        KeyboardUtils.hideKeyboard(getActivity());

        if (multiPlayerFrame == 0) {
            updatePlayerSelection();
            AdManager.setupInterstitial(getContext());

            if (isFavouriteSelected()) {
                if (firstRun) {
                    firstRun = false;
                } else {
                    refreshContent(false, true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().setProgressVisible(false);
        }

        // A pending server search is cancelled so its callback does not run after the fragment has
        // stopped.
        RequestManager.getInstance(getContext()).cancelRequest(SearchLiveRequest.getClassName());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Arguments are read first because type and multiPlayerFrame steer everything that follows.
     * localSettings must be loaded before setupRecycler runs later from onFirstRunLoaded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Setup any handles to view objects here
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);


        // get tab type
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
            if (bundle.containsKey("KEY_MULTY_PLAYER_FRAME")) {
                multiPlayerFrame = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
            }
        }

        // load local settings
        localSettings = PrefsStore.getLocalSettings(getContext());

        // setup horizontal recycler view
        setupTopicRecycler(getView());

        if (multiPlayerFrame == 0 && getView() != null && getActivity() != null) {
            // show banner ad
            FragmentActivity activity = getActivity();
            // The banner container starts hidden; showBannerIfNeeded gets the container to fill.
            FrameLayout container = getView().findViewById(R.id.banner_container);
            container.setVisibility(View.GONE);
            DialogLauncher.showBannerIfNeeded(activity, container, getActivity().getSupportFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded event) {

        // check correct tab
        AppLog.info("Lana_test: Xtream: M3uDownloaded");
        if (getActivity() == null || getContext() == null) {
            return;
        }

        // Only the tab whose type is "M3U_MODEL" reacts to playlist downloads.
        if ("M3U_MODEL".equals(type)) {
            getActivity().runOnUiThread(() -> onM3uDownloaded(event));
        }

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveTopics event) {
        // check correct tab
        if (getActivity() == null || getContext() == null) {
            return;
        }

        if (!event.getType().equals(type)) {
            return;
        }

        if (event.getTopicModelArrayList() == null) return;
        // topics is replaced on the background thread, and onTopicsRefreshed then runs on the UI
        // thread; a null list is ignored.
        topics = event.getTopicModelArrayList();

        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::onTopicsRefreshed);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(EmptyLiveTopics event) {
        // check correct tab
        if (getActivity() == null || getContext() == null) {
            return;
        }

        if (!event.getType().equals(type)) {
            return;
        }

        AppLog.info("Lana_test: EmptyLiveTopics: %s", type);

        if (getActivity() == null) return;
        // Runs onEmptyTopics on the UI thread only for this tab's type.
        getActivity().runOnUiThread(() -> onEmptyTopics(event));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic event) {
        if (getActivity() == null || getContext() == null)
            return;
        if (event == null) return;


        // Replies for another type, or for a topic that is no longer selected, are dropped so they
        // cannot reload the wrong list.
        if (!StringUtils.isEmpty(event.getType()) && !StringUtils.isEmpty(event.getTopic())
                && event.getType().equals(type) && PrefsStore.getTopic(getContext(), type) != null &&
                event.getTopic().equals(PrefsStore.getTopic(getContext(), type).getIdTopic())) {

            getActivity().runOnUiThread(() -> onLiveByTopicRefreshed(event));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshFavourite event) {
        // check correct tab
        AppLog.info("Lana_test: RefreshFavourite:");
        if (getActivity() == null || getContext() == null) {
            return;
        }


        // Handled only for the "FG" agent, the "live_fav" category, and while favourites is
        // selected.
        if (MyApplication.userAgent.equals("FG") && event != null && !StringUtils.isEmpty(event.getCategory())
                && event.getCategory().equals("live_fav") && isFavouriteSelected()) {

            getActivity().runOnUiThread(() -> onFavouriteRefreshed(event));
        }
    }
}
