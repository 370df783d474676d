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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.event.ToastMessage;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import ads.AdsManager;

import adapters.ShowAdapter;

import app.network3.ShowEpisodesDoubleRedirectRequest;
import app.network3.ShowEpisodesRequest;

import app.shows.dialogs.ShowDialogLauncher;

import app.log.AppLog;

import app.network2.LiveDoubleRedirectWebView;

import app.util.AppHelper;
import app.util.FavouriteHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the episode grid for one show, passed as JSON under "KEY_DATA". A response carrying the
 * redirect marker goes through a WebView step and a second request, and that result comes back
 * into onDataLoaded.
 */
public class EpisodesFragment extends Fragment {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ShowAdapter adapter;
    private List<Object> items;
    private ShowData show;
    private LiveDoubleRedirectWebView webLoader;
    Menu menu;
    ShowEpisodesDoubleRedirectRequest redirectRequest;
    private boolean reloadOnResume;

    // Load show data from arguments and request episodes for the selected show
    private void loadShowData() {
        if (getContext() != null && getActivity() != null) {
            Bundle args = getArguments();
            if (args == null) {
                return;
            }

            // Retrieve show data from the argument bundle
            show = ShowData.fromJson(args.getString("KEY_DATA"));
            HomeActivity.getInstance().setActionBarTitle(show.getName());

            // Check if device is online before making request
            if (!NetworkUtils.isOnline(getContext())) {
                SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
                // Clears the spinner so a pull-to-refresh started by the user does not keep
                // spinning.
                swipeRefresh.setRefreshing(false);
                return;
            }

            // Start refreshing and request data from the episodes endpoint
            swipeRefresh.setRefreshing(true);
            // The request is tagged with its class name so onStop can cancel it through
            // RequestManager by the same tag.
            ShowEpisodesRequest request = new ShowEpisodesRequest(getContext(), ShowEpisodesRequest.getClassName());
            // The show is left null when there are no arguments; the favourite menu code reads
            // show.getName().
            request.requestShowEpisodes(show.getId(), (status, data) -> onDataLoaded(status, data));
        }
    }

    // Handle the result of an episodes request
    final void onDataLoaded(String status, String data) {
        if (getContext() != null && getActivity() != null) {
            // Any status other than "success" treats data as the message to show.
            if (status.equals("success")) {
                handleResponse(data);
            } else {
                SnackbarHelper.showSnackbar(data, getActivity(), 0);
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    // Either follow a double redirect or show the parsed episodes
    private void handleResponse(String data) {
        // A response containing the "myWebDoubleRedirect_" marker is not an episode list. It is
        // routed through the WebView loader and the second request, whose result re-enters
        // onDataLoaded and then this method.
        if (data.contains("myWebDoubleRedirect_")) {
            startRedirect(data);
        } else {
            // If data is not in redirect format, proceed to show
            items.clear();
            items.addAll(ShowData.fromJsonArray(data));
            // Ads are inserted into items itself, which is why the list is typed List<Object>
            // rather than List<ShowData>.
            AdsManager.addNativeAdsToRecycler(getContext(), getActivity(), items, adapter, 5, PrefsStore.getSettings(getContext()).getAdConfig().getNativeAdUnit());
            swipeRefresh.setRefreshing(false);
            // The parent show is set before the notify, so the rebind can use it.
            adapter.setParentShow(show);
            adapter.notifyDataSetChanged();
        }
    }

    // Initialize WebView and start show episode redirection process
    private void startRedirect(String data) {
        // Every occurrence of the marker is removed, not only a leading one. The remainder goes to
        // the WebView loader and is later parsed as JSON for its "url" field.
        String redirectData = data.replace("myWebDoubleRedirect_", "");
        // Without a view there is no WebView to host the loader, so the redirect is not followed.
        if (getView() == null) {
            return;
        }

        // Find WebView in layout and set up redirect flow
        View view = getView();
        WebView webView = view.findViewById(R.id.shows_webView);

        // Runs when the loader finishes, passing the stripped payload along with the loader's
        // status and url.
        webLoader = new LiveDoubleRedirectWebView(getContext(), (status, url) -> {
            onRedirectResolved(redirectData, status, url);
        }, webView, redirectData);

        webLoader.load();
    }

    // Read the redirect URL from the web response and request the final data
    private void onRedirectResolved(String finalUrl, String status, String url) {
        AppLog.info("Nora_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);
        // onStop sets webLoader to null, so a loader result that arrives after the fragment
        // stopped is ignored here.
        if (webLoader == null) {
            return;
        }
        if (status.equals("success")) {
            // If the payload is not valid JSON or "url" is blank, redirectUrl stays empty and the
            // second request is still sent.
            String redirectUrl = "";
            try {
                // finalUrl is the marker-stripped payload, not a URL. url is the value the WebView
                // loader reported.
                JSONObject response = new JSONObject(finalUrl);
                // getString throws JSONException when "url" is absent, which lands in the catch
                // below.
                if (!StringUtils.isBlank(response.getString("url"))) {
                    redirectUrl = response.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            redirectRequest = new ShowEpisodesDoubleRedirectRequest(getContext(), ShowEpisodesDoubleRedirectRequest.getClassName());
            // The callback holds this fragment and only delivers while redirectRequest is set.
            redirectRequest.requestShowEpisodesDoubleRedirect(redirectUrl, url, new EpisodesRedirectCallback(this));
        }
    }

    // Used to manually refresh the data if needed
    private void refreshData() {
        // Connectivity is checked here, and loadShowData checks it again before requesting.
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadShowData();
        } else {
            swipeRefresh.setRefreshing(false);
            if (getActivity() != null) {
                SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
            }
        }
    }

    // Adjust the grid span count to the new orientation
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            // A new manager is built for the new orientation. recyclerView must already be set by
            // onViewCreated.
            int dim = AppHelper.getScreenDimension(getContext(), 156.0F, newConfig.orientation);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), dim);
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.episodes_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        // Kept so onResume can refresh the icon later. It stays null until the menu is first
        // created, which updateFavouriteIcon checks.
        this.menu = menu;
        updateFavouriteIcon();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episodes, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Favorites button
        if (item.getItemId() == R.id.action_favourite && getContext() != null) {
            // Favourites are matched by type "fav" and show name, so shows with the same name
            // share one favourite state.
            boolean isExistInFav = ShowDatabase.getInstance(getContext()).getShowDao().isSaved("fav", show.getName());

            // Remove this show from favourites if it's in favourite table
            if (isExistInFav) {
                // The icon flips first; the table itself is changed afterwards by
                // updateShowFavourite.
                item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_outline_black_24dp, null));
            } else {
                // Check if max allowed favourites exceeded before adding
                if (ShowDatabase.getInstance(getContext()).getShowDao().countByType("fav") >= FavouriteHelper.limit) {
                    EventBus.getDefault().post(new ToastMessage(getContext().getResources().getString(R.string.message_error_max_fav)));
                    return true;
                }
                item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_black_24dp, null));
            }

            // Update the faviourite table with new/updated series
            FavouriteHelper.updateShowFavourite(isExistInFav, show, getContext());
        }
        // Returns true for every item, so the selection is consumed here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restart a load that onStop cancelled while it was still in progress
        if (reloadOnResume) {
            reloadOnResume = false;
            loadShowData();
        }

        // Refresh UI in case anything has changed
        if (adapter != null) {
            // Rebinds rows in case stored state changed while the fragment was away.
            adapter.notifyDataSetChanged();
        }

        // Update menu icon to reflect favourite state
        updateFavouriteIcon();
    }

    // Update favourite icon based on whether this show is in the favourites list
    private void updateFavouriteIcon() {
        if (menu == null) {
            return;
        }

        if (ShowDatabase.getInstance(getContext()).getShowDao().isSaved("fav", show.getName())) {
            menu.findItem(R.id.action_favourite).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_black_24dp, null));
        } else {
            menu.findItem(R.id.action_favourite).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_outline_black_24dp, null));
        }
    }

    @Override
    public void onStop() {
        // Stop episode request and redirection
        reloadOnResume = swipeRefresh != null && swipeRefresh.isRefreshing();
        RequestManager.getInstance(getContext()).cancelRequest(ShowEpisodesRequest.getClassName());
        RequestManager.getInstance(getContext()).cancelRequest(ShowEpisodesDoubleRedirectRequest.getClassName());
        if (webLoader != null) {
            webLoader = null;
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            // Enable options menu, show ad, and initialize components
            setHasOptionsMenu(true);
            AdsManager.showInterstitial(getContext(), getActivity());

            // The list and refresh layout must exist before loadShowData, which uses swipeRefresh,
            // while handleResponse fills items and notifies adapter.
            initRecyclerView(view);
            initSwipeRefresh(view);
            reloadOnResume = false;
            loadShowData();
        }
    }

    // Initialize RecyclerView and set up adapter for show episodes
    private void initRecyclerView(View view) {
        if (getContext() != null && getActivity() != null) {
            // Find RecyclerView in the layout
            recyclerView = view.findViewById(R.id.recycleview);
            int dim = AppHelper.getScreenDimension(getContext(), 156.0F, MyApplication.orientation);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), dim);
            recyclerView.setLayoutManager(mLayoutManager);

            // Create an empty list to hold episodes
            items = new ArrayList<>();
            // Initialize adapter with layout and click handler
            adapter = new ShowAdapter(getContext(), items, R.layout.item_grid, R.layout.item_grid_ad_topon, R.layout.item_grid_ad_web, new ShowAdapter.ShowClickListener() {
                @Override
                public void onItemLongClick(Object object) {
                    // Cast clicked object to ShowData
                    ShowData currentShow = (ShowData) object;
                    // Show options for the selected item
                    ShowDialogLauncher.showOptionsDialog(getContext(), currentShow, requireActivity().getSupportFragmentManager());
                }

                @Override
                public void onItemClick(Object object) {
                    // The cast assumes the adapter only reports clicks on ShowData entries.
                    ShowData currentShow = (ShowData) object;

                    // The episode is combined with the parent show before it is tagged and handed
                    // to the dialog.
                    currentShow = ShowData.mergeWithName(currentShow, show);
                    AppLog.info("Nora_test: Nora_test: Nora_test: Nora_test id = %s", currentShow.id);
                    AppLog.info("Nora_test: Nora_test: Nora_test: Nora_test agent = %s", currentShow.agent);
                    AppLog.info("Nora_test: Nora_test: Nora_test: Nora_test backup = %s", currentShow.backup);

                    currentShow.setType("his");

                    // Show smart search dialog for the selected item
                    ShowDialogLauncher.showSmartSearchDialog(currentShow, requireActivity().getSupportFragmentManager());
                }
            });
            // Attach adapter to the RecyclerView
            recyclerView.setAdapter(adapter);
        }
    }

    // Initialize pull-to-refresh layout
    private void initSwipeRefresh(View view) {
        if (getContext() != null) {
            swipeRefresh = view.findViewById(R.id.swipeContainer);
            swipeRefresh.setOnRefreshListener(EpisodesFragment.this::refreshData);
            // Set refresh layout colors
            swipeRefresh.setColorSchemeResources(
                    android.R.color.holo_green_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_blue_dark
            );
        }
    }
}
