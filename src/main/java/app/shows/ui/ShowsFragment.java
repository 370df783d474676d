/*
 * Shows a grid of shows in one of two modes chosen from the arguments: the paged list for a parent
 * show, or the locally saved favourites. In shows mode, fetchData and loadMore call requestShows,
 * whose response reaches onDataLoaded and then handleResponse. A response carrying the redirect
 * marker is first resolved through a WebView and a second request, then re-enters onDataLoaded
 * through ShowsRedirectCallback. In favourites mode, onResume reads the favourites table on a
 * background thread and swaps the list on the UI thread, and a one-time server sync is followed by
 * RefreshFavourite events. The shared fields page, loading, reachedEnd and favouritesChecked keep
 * pagination and syncing from repeating, and onStop cancels pending work and unwinds an unfinished
 * page.
 */
package app.shows.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.event.RefreshFavourite;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import eventbus.EventBus;
import eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import ads.AdsManager;

import adapters.ShowAdapter;

import app.network3.ShowsDoubleRedirectRequest;
import app.network3.ShowsPageRequest;

import app.shows.dialogs.ShowDialogLauncher;

import app.log.AppLog;

import app.network2.FavouriteRequest;
import app.network2.LiveDoubleRedirectWebView;

import app.util.AppHelper;
import app.util.FavouriteHelper;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RegistrationState;
import app.util.RequestManager;
import app.util.SettingStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ShowAdapter adapter;
    private List<Object> items;
    private ShowData show;
    private ShowData selectedShow;
    /**
     * Page number of the last shows request. A value of 1 means a fresh load that clears the list
     * and adds native ads, while higher values append. loadMore raises it before requesting, and
     * onStop lowers it again if that request was still pending.
     */
    private int page;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True for the paged list of one show's children and false once the arguments ask for
     * favourites. It decides which fetchData branch runs and whether clicked items are tagged with
     * a parent id.
     */
    private boolean showsMode = true;
    /**
     * Set when a page comes back empty so loadMore stops asking for more; onRefresh clears it.
     */
    private boolean reachedEnd = false;
    /**
     * Limits the server favourites sync in checkFavourites to one run until a pull-to-refresh
     * clears it, so a later fetchData(true) from onMessageEvent does not start another sync.
     */
    private boolean favouritesChecked = false;
    /**
     * True only while a loadMore request is pending. It blocks overlapping loadMore calls and
     * tells onStop to undo the page increment.
     */
    private boolean loading = false;
    /**
     * Set in onResume and cleared in onPause, so getInstance returns this fragment only while it
     * is resumed and null otherwise.
     */
    private static ShowsFragment instance;

    /**
     * Loader for the first redirect step. onStop clears it, so a WebView result that arrives later
     * is ignored in onRedirectResolved.
     */
    private LiveDoubleRedirectWebView webLoader;
    ShowsDoubleRedirectRequest redirectRequest;

    /**
     * Strips the marker and hands the rest to a LiveDoubleRedirectWebView in the layout's WebView.
     * The spinner stays on until onRedirectResolved or the final response clears it. Does nothing
     * once the view is gone.
     */
    private void startRedirect(String data) {
        String redirectData = data.replace("myWebDoubleRedirect_", "");
        if (getView() == null) {
            return;
        }

        // Find WebView in layout and set up redirect flow
        View view = getView();
        WebView webView = view.findViewById(R.id.shows_webView);
        swipeRefresh.setRefreshing(true);

        webLoader = new LiveDoubleRedirectWebView(getContext(), (status, url) -> {
            onRedirectResolved(redirectData, status, url);
        }, webView, redirectData);

        webLoader.load();
    }

    // Load and handle the shows or favourites data
    final void onDataLoaded(String status, String data) {
        if (getContext() != null && getActivity() != null) {
            // Any status other than "success" treats data as a message to show, and clears the
            // spinner and the loading flag so loadMore can try again.
            if (status.equals("success")) {
                handleResponse(data);
            } else {
                SnackbarHelper.showSnackbar(data, getActivity(), 0);
                swipeRefresh.setRefreshing(false);
                loading = false;
            }
        }
    }

    // Parse server response and update the list with shows (or favourites)
    private void handleResponse(String data) {
        // A redirect response carries no list yet. It comes back here through
        // ShowsRedirectCallback after two steps, so the redirect result is checked for the marker
        // again.
        if (data.contains("myWebDoubleRedirect_")) {
            startRedirect(data);
        } else {
            if (page == 1) {
                items.clear(); // Clear list only for fresh load, not for pagination
            }

            ArrayList<ShowData> list = ShowData.fromJsonArray(data);
            // Example: page 3 returning an empty array appends nothing and sets reachedEnd, so
            // later loadMore calls return at once. If page 1 is empty, the list was already
            // cleared above.
            if (list.size() > 0) {
                items.addAll(list);
                // Add ads only on initial load
                if (page == 1 && getContext() != null && PrefsStore.getSettings(getContext()) != null && PrefsStore.getSettings(getContext()).getAdConfig() != null) {
                    AdsManager.addNativeAdsToRecycler(getContext(), getActivity(), items, adapter, 5, PrefsStore.getSettings(getContext()).getAdConfig().getNativeAdUnit());
                }
            } else {
                // Flag that end of list is reached
                reachedEnd = true;
            }

            // Reached for empty pages too, so every non-redirect response resets the spinner and
            // the loading flag.
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            loading = false;
        }
    }

    // Initialize the RecyclerView and its adapter with layout and click listener
    private void initRecyclerView(View view) {
        if (getContext() != null && getActivity() != null) {
            recyclerView = view.findViewById(R.id.recycleview);
            // The span count comes from AppHelper.getScreenDimension with 156.0F and the
            // application-wide orientation; onConfigurationChanged repeats this with the new
            // orientation.
            int dim = AppHelper.getScreenDimension(getContext(), 156.0F, MyApplication.orientation);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), dim);
            recyclerView.setLayoutManager(mLayoutManager);

            // After this, items is only cleared, refilled or trimmed, never reassigned, and each
            // change is followed by an adapter notification.
            items = new ArrayList<>();
            adapter = new ShowAdapter(getContext(), items, R.layout.item_grid, R.layout.item_grid_ad_topon, R.layout.item_grid_ad_web, new ShowAdapter.ShowClickListener() {
                @Override
                public void onItemLongClick(Object object) {
                    ShowData currentShow = (ShowData) object;
                    // If in shows mode, set the parent ID for this show
                    if (showsMode) {
                        // In shows mode the item is tagged with this fragment's show id before the
                        // dialog sees it; the click handler below does the same for the detail
                        // screen.
                        currentShow.setParentId(show.getId());
                    }

                    // Remembered so removeCurrentItem knows which entry to drop.
                    selectedShow = currentShow;
                    ShowDialogLauncher.showLongClickDialog(getContext(), currentShow, requireActivity().getSupportFragmentManager());
                }

                @Override
                public void onItemClick(Object object) {
                    ShowData show = (ShowData) object;
                    // If in shows mode, set the parent ID for this show
                    if (showsMode) {
                        show.setParentId(ShowsFragment.this.show.getId());
                    }

                    NavigationHelper.openShowDetail(getContext(), show);
                    SettingStore.saveSetting(getContext(), "LOG_SERIES", show.getName());
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    // Initialize pull-to-refresh layout
    private void initSwipeRefresh(View view) {
        if (getContext() != null) {
            swipeRefresh = view.findViewById(R.id.swipeContainer);
            swipeRefresh.setOnRefreshListener(ShowsFragment.this::onRefresh);
            swipeRefresh.setColorSchemeResources(
                    android.R.color.holo_green_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_blue_dark
            );
        }
    }

    // Fetch either shows or favourites based on the mode
    private void fetchData(boolean isFavourite) {
        if (getContext() != null && getActivity() != null) {
            // isFavourite must match the mode: fetchData(false) in favourites mode and
            // fetchData(true) in shows mode do nothing. onViewCreated can therefore call
            // fetchData(false) in both modes, while favourites load from onResume instead.
            if (isFavourite && !showsMode) {
                // The database read runs off the UI thread, and checkFavourites posts the list
                // update back with runOnUiThread.
                new Thread(ShowsFragment.this::checkFavourites).start(); // Async favourite check

            } else if (!isFavourite && showsMode && getContext() != null && getActivity() != null) {
                HomeActivity.getInstance().setActionBarTitle(show.getName());
                // Check for internet connection before request
                if (!NetworkUtils.isOnline(getContext())) {
                    SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                    return;
                }
                // The spinner goes on here but loading stays false, so an initial or refresh load
                // neither blocks loadMore nor is unwound by onStop.
                swipeRefresh.setRefreshing(true);
                requestShows();
            }
        }
    }

    public static ShowsFragment getInstance() {
        return instance;
    }

    private void requestShows() {
        ShowsPageRequest request = new ShowsPageRequest(getContext(), ShowsPageRequest.getClassName());
        // The request is tagged with ShowsPageRequest.getClassName() so onStop can cancel it by
        // that tag.
        request.requestShowsPage(show.getId(), page, (status, data) -> onDataLoaded(status, data));
    }

    /**
     * Runs on the UI thread after checkFavourites. The spinner and loading flag are cleared even
     * when nothing changed or the list is null.
     */
    private void onFavouritesUpdated(boolean shouldUpdateData, ArrayList list) {
        if (shouldUpdateData && list != null) {
            items.clear();
            items.addAll(list);
            // Unlike handleResponse, native ads are added on every replacement because the
            // favourites list has no pages.
            if (getContext() != null && PrefsStore.getSettings(getContext()) != null && PrefsStore.getSettings(getContext()).getAdConfig() != null) {
                AdsManager.addNativeAdsToRecycler(getContext(), getActivity(), items, adapter, 5, PrefsStore.getSettings(getContext()).getAdConfig().getNativeAdUnit());
            }
            adapter.notifyDataSetChanged();
        }
        swipeRefresh.setRefreshing(false);
        loading = false;
    }

    // Determine if local favourites differ from displayed list
    private void checkFavourites() {
        // Runs on the background thread started by fetchData(true), so the context and activity
        // may already be gone.
        if (getContext() != null && getActivity() != null) {
            // A copy is taken so the comparison sees the list before items is replaced later.
            ArrayList currentList = adapter != null ? new ArrayList<>(adapter.getItems()) : null;
            ArrayList favList = (ArrayList) ShowDatabase.getInstance(getContext()).getShowDao().getByType("fav");

            // Refresh favourites if the stored favourites differ from current list
            boolean shouldUpdateData = FavouriteHelper.hasFavouritesChanged(currentList, favList);
            AppLog.info("Nora_test: ShowsFragment: favourite Updated: %s", shouldUpdateData);

            // items is replaced and the adapter told in onFavouritesUpdated on the UI thread.

            if (getActivity() != null) {
                // onMessageEvent handles RefreshFavourite events with the same "show_fav" category
                // that the sync below uses.
                getActivity().runOnUiThread(() -> onFavouritesUpdated(shouldUpdateData, favList));
            }

            // Prevent duplicate favourite load
            if (favouritesChecked) {
                return;
            }
            favouritesChecked = true;

            // Sync favourites if user is registered and logged in
            if (RegistrationState.isLoginAllowed(getContext())) {
                // Any earlier favourites request with the same tag is cancelled first, so only one
                // sync is pending.
                RequestManager.getInstance(getContext()).cancelRequest(FavouriteRequest.getClassName());
                new FavouriteRequest(getContext(), FavouriteRequest.getClassName()).requestFavourites("show_fav", null);
            }
        }
    }

    // Read the redirect URL from the web response and request the final data
    private void onRedirectResolved(String finalUrl, String status, String url) {
        AppLog.info("Nora_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);
        // onStop clears webLoader, so a WebView result that arrives after the fragment stopped is
        // dropped here.
        if (webLoader == null) {
            return;
        }
        if (status.equals("success")) {
            // finalUrl is the payload that startRedirect stripped of its marker, parsed as JSON.
            // If it is not JSON or its "url" value is blank, redirectUrl stays empty and the
            // second request is still made with it.
            String redirectUrl = "";
            try {
                JSONObject response = new JSONObject(finalUrl);
                if (!StringUtils.isBlank(response.getString("url"))) {
                    redirectUrl = response.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            redirectRequest = new ShowsDoubleRedirectRequest(getContext(), ShowsDoubleRedirectRequest.getClassName());
            redirectRequest.requestShowsDoubleRedirect(redirectUrl, url, new ShowsRedirectCallback(this));
        } else {
            // A failed WebView step ends the load here, because no second request will reach
            // onDataLoaded.
            swipeRefresh.setRefreshing(false);
            loading = false;
        }
    }

    // Called on pull-to-refresh action
    private void onRefresh() {
        if (getContext() != null) {
            boolean isOnline = NetworkUtils.isOnline(getContext());
            if (isOnline) {
                if (showsMode) {
                    // A refresh restarts from page 1, so handleResponse clears the list and
                    // reachedEnd no longer blocks loadMore.
                    page = 1;
                    reachedEnd = false;
                    fetchData(false); // Reload from page 1
                } else {
                    favouritesChecked = false; // Allow re-request on refresh
                    fetchData(true);
                }
            } else {
                swipeRefresh.setRefreshing(false);
                loading = false;
                if (getActivity() != null) {
                    SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
                }
            }
        }
    }

    /**
     * Removes the item last long-pressed (selectedShow) and notifies the adapter of its position.
     * It acts only in favourites mode.
     */
    public void removeCurrentItem() {
        if (!showsMode) {
            AppLog.info("Nora_test: ShowsFragment: removeItemFromListView:");
            int position = items.indexOf(selectedShow);
            items.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            // Rebuilds the grid's layout manager so the span count follows the new orientation.
            int dim = AppHelper.getScreenDimension(getContext(), 156.0F, newConfig.orientation);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), dim);
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        if (menu.findItem(R.id.action_favourite) != null) {
            // This parses as (!isVisible()) == showsMode, so visibility changes only when it
            // differs from showsMode. Favourites mode hides the favourites action and shows mode
            // shows it.
            if (!menu.findItem(R.id.action_favourite).isVisible() == showsMode) {
                menu.findItem(R.id.action_favourite).setVisible(showsMode);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows, container, false);
    }

    // Handle favourite update events from EventBus
    @Subscribe
    public void onMessageEvent(RefreshFavourite event) {
        AppLog.info("Nora_test: ShowsFragment: RefreshFavourite:");

        // Events are handled only when MyApplication.userAgent equals "FG", the category is
        // "show_fav" and the fragment is in favourites mode.
        if (getActivity() != null && getContext() != null && MyApplication.userAgent.equals("FG")) {
            if (event != null && !StringUtils.isBlank(event.getCategory()) && event.getCategory().equals("show_fav") && !showsMode) {
                if (event.isError()) {
                    if (getContext() == null) {
                        return;
                    }

                    if (getActivity() != null && isAdded()) {
                        boolean isOnline = NetworkUtils.isOnline(getContext());
                        // The error toast depends on connectivity at the moment the event arrives.
                        if (isOnline) {
                            Toast.makeText(getContext(), getResources().getString(R.string.message_try_again), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (event.isNewData()) {
                    // New server data reruns checkFavourites. When favouritesChecked is set, that
                    // rerun refreshes the list without starting another sync.
                    fetchData(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_show_search) {
            NavigationHelper.openShowSearch(getContext());

        } else if (item.getItemId() == R.id.action_favourite) {
            NavigationHelper.openShowFavourites(getContext());

        } else if (item.getItemId() == R.id.action_history) {
            NavigationHelper.openSettings(getContext());
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    @Override
    public void onPause() {
        instance = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            instance = this;
            // Favourites mode reloads from the table on every resume; shows mode keeps its current
            // list and page.
            if (!showsMode) {
                HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.favourites));
                fetchData(true); // Load favourites in favourites mode
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so RefreshFavourite events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        RequestManager.getInstance(getContext()).cancelRequest(ShowsPageRequest.getClassName());
        RequestManager.getInstance(getContext()).cancelRequest(ShowsDoubleRedirectRequest.getClassName());
        // Only a pending loadMore sets loading, so only that increment is undone. Stopping during
        // the request for page 4 leaves page at 3, and the next loadMore asks for page 4 again.
        if (loading) {
            page--;
            loading = false;
        }
        if (webLoader != null) {
            webLoader = null;
        }
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null) {
            setHasOptionsMenu(true);
            AdsManager.showInterstitial(getContext(), getActivity());

            // Parse input arguments to determine whether to show all shows or favourites
            Bundle args = getArguments();
            // The "type" argument wins over "KEY_DATA". In favourites mode show stays null, and
            // the paths that read show.getId() are guarded by showsMode.
            if (args != null) {
                if (!StringUtils.isBlank(args.getString("type"))
                        && args.getString("type").equals("KEY_FAVOURITE_SHOWS")) {
                    showsMode = false;
                } else if (!StringUtils.isBlank(args.getString("KEY_DATA"))) {
                    show = ShowData.fromJson(args.getString("KEY_DATA"));
                }
            }

            // page must be 1 before the first fetch so the first response clears the list and gets
            // native ads.
            page = 1;
            initRecyclerView(view);
            initSwipeRefresh(view);
            fetchData(false);
        }
    }

    // Load the next page of shows in shows mode
    public void loadMore() {
        // Requests the next page only when no loadMore request is pending and the last page was
        // not empty. The refresh spinner doubles as the loading indicator.
        if (showsMode && !loading && !reachedEnd) {
            loading = true;
            swipeRefresh.setRefreshing(true);
            page++;
            AppLog.info("Nora_test: ShowsFragment: loadMore: page: %s", page);
            requestShows();
        }
    }
}
