/*
 * Runs a show search from the toolbar's SearchView. A submitted query waits on a CountDownTimer,
 * then SearchShows is called and its result flows into onSearchResult. A successful response is
 * either parsed into ShowData items in the list shared with ShowsAdapter, or, when it contains the
 * redirect marker, handed to a LiveDoubleRedirectWebView whose outcome drives a
 * DoubleRedirectSearch request that again ends in onSearchResult. showLoading switches one overlay
 * between a spinner and a no-results message based on items. onViewCreated must build items and
 * adapter before any callback arrives, and onStop cancels the timer and both tagged requests.
 */
package app.ui;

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
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.shows.db.ShowData;
import com.wang.avi.AVLoadingIndicatorView;

import adapter.ShowsAdapter;
import app.ads.AdManager;
import app.network3.DoubleRedirectSearch;
import app.network3.SearchShows;
import app.util.KeyboardUtils;
import app.util.SettingStore;
import app.util.AppHelper;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.RequestManager;
import app.util.SnackbarHelper;
import app.util.StringUtils;
import sheets.SheetLauncher;

import app.network2.LiveDoubleRedirectWebView;
import app.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen. A query is sent 400 ms after onQueryTextSubmit receives it, and a response carrying the
 * redirect marker goes through a WebView step before the final results.
 */
public class SearchFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Set for each WebView redirect step and cleared in onStop; onRedirectResult ignores any
     * result that arrives while it is null.
     */
    private LiveDoubleRedirectWebView redirectHandler;
    /**
     * Same list instance the adapter renders; every update changes it in place and then calls
     * notifyDataSetChanged, so it is not reassigned after setupRecyclerView.
     */
    private List<Object> items;
    private ShowsAdapter adapter;
    DoubleRedirectSearch redirectRequest;
    /**
     * Pending submit; kept after the cancel in onStop so onResume can restart it, and nulled in
     * onFinish once the search has run.
     */
    private CountDownTimer searchDelayTimer;
    private final int delayMillis = 400; // 0.4 second

    /**********************************************************************************************/
    private void onRedirectResult(String key, String status, String url) {
        AppLog.info("Nora_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);
        // Skips the result when onStop has already dropped the handler.
        if (redirectHandler != null) {
            if (status.equals("success")) {
                String mirrorLabel = "";
                // The key is the text after the redirect marker, read as a JSON object; if it is
                // not valid JSON or lacks a non-empty url field, mirrorLabel stays empty and the
                // request below is still sent.
                try {
                    JSONObject jsonObj = new JSONObject(key);
                    if (!StringUtils.isEmpty(jsonObj.getString("url"))) {
                        mirrorLabel = jsonObj.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The WebView's output url goes into a second request whose result re-enters
                // onSearchResult, so a response that again carries the marker starts another
                // WebView step.
                redirectRequest = new DoubleRedirectSearch(getContext(), DoubleRedirectSearch.getClassName());
                redirectRequest.search(mirrorLabel, "true", url, new DoubleRedirectSearch.SearchCallback() {
                    @Override
                    public void onResult(String status, String data) {
                        onSearchResult(status, data);
                    }
                });
            } else {
                // On failure the WebView's data is passed on as the error text, which
                // onSearchResult shows in a snackbar.
                onSearchResult(status, url);
            }
        }
    }

    private void startDoubleRedirect(String data) {
        // Strips every occurrence of the marker, so myWebDoubleRedirect_{"url":"x"} becomes
        // {"url":"x"}, which onRedirectResult later parses as its key.
        String url = data.replace("myWebDoubleRedirect_", "");
        // Results can arrive after the view is gone, and then no WebView step starts.
        if (getView() == null) {
            return;
        }
        WebView webView = getView().findViewById(R.id.webView);
        // The stripped text travels as the key, and the WebView's own data becomes the url
        // argument of onRedirectResult.
        redirectHandler = new LiveDoubleRedirectWebView(getContext(), (status, data2) -> onRedirectResult(url, status, data2), webView, url);
        redirectHandler.load();
    }

    final void onSearchResult(String status, String data) {
        // Network callbacks can arrive after the fragment is detached; without this the snackbar
        // and view lookups below would have no activity to use.
        if (getContext() == null || getActivity() == null) {
            return;
        }
        AppLog.info("Nora_test: SmartSearchShow: %s", data);
        if (status.equals("success")) {
            handleSearchData(data);
        } else {
            // Failure data is the message text; hiding the loader then shows the no-shows text,
            // since the list was cleared when the search started.
            SnackbarHelper.showSnackbar(data, getActivity(), 0);
            showLoading(false);
        }
    }

    private void handleSearchData(String data) {
        // Any success payload containing the marker goes to the WebView step instead of being
        // parsed as a show array.
        if (data.contains("myWebDoubleRedirect_")) {
            startDoubleRedirect(data);
        } else {
            items.clear();
            items.addAll(ShowData.fromJsonArray(data));
            // Ads are inserted only into non-empty results, so an empty search still reaches the
            // no-shows message in showLoading.
            if (items.size() > 0) {
                AdManager.addNativeAdToRecyclerView(getContext(), items, adapter, 5);
            }
            adapter.notifyDataSetChanged();
            showLoading(false);
        }
    }

    /**********************************************************************************************/
    private void showLoading(boolean loading) {
        AppLog.info("Nora_test: Nora_test: %s", loading);
        // Called from onResume and from network callbacks, when the view may not exist.
        if (getView() == null) {
            return;
        }
        RelativeLayout loadingLayout = getView().findViewById(R.id.loadingLayout);
        TextView message = getView().findViewById(R.id.message);
        AVLoadingIndicatorView loading_indicator = getView().findViewById(R.id.loading_indicator);
        if (loading) {
            loading_indicator.setVisibility(View.VISIBLE);
            message.setText(R.string.text_loading);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the overlay's space in the layout; an empty or not-yet-built list
            // instead shows the no-shows message with the spinner hidden.
            if (items != null && items.size() > 0) {
                loadingLayout.setVisibility(View.INVISIBLE);
            } else {
                loading_indicator.setVisibility(View.INVISIBLE);
                message.setText(R.string.text_no_shows);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**********************************************************************************************/
    private void setupRecyclerView(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.RecyclerView);
        // Column count comes from AppHelper using a 156 width and the orientation stored in
        // MyApplication; onConfigurationChanged recomputes it with the new orientation.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AppHelper.getScreenDimension(getContext(), 156.0F, MyApplication.orientation)));
        items = new ArrayList<>();
        // The adapter holds the items list, so later clear and addAll calls change what it shows
        // once it is notified.
        adapter = new ShowsAdapter(getContext(), items, R.layout.item_show, R.layout.item_show_2, R.layout.item_show_3, R.layout.item_show_3x3, new ShowsAdapter.ItemClickListener() {
            @Override
            public void onItemLongPress(Object item) {
                // Opens the favorite sheet for the pressed item, cast to ShowData, using the
                // activity's fragment manager.
                SheetLauncher.showFavoriteSheet(getContext(), (ShowData) item, requireActivity().getSupportFragmentManager());
            }

            @Override
            public void onItemClick(Object item) {
                // Hides the keyboard and resets the shared HomeActivity toolbar before opening the
                // show detail, then saves the show name under LOG_SERIES.
                KeyboardUtils.hideKeyboard(getActivity());
                HomeActivity.getInstance().resetToolbar();
                ShowData show = (ShowData) item;
                NavigationHelper.openShowDetail(getContext(), show);
                SettingStore.saveSetting(getContext(), "LOG_SERIES", show.getName());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupSearchView(View view) {
        if (getContext() == null) {
            return;
        }
        // The menu's action view is cast to the AppCompat SearchView; its inner text field is
        // found by the AppCompat id so it can be restyled.
        SearchView searchView = (SearchView) view;
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setBackgroundColor(getResources().getColor(R.color.color_background));
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setDropDownBackgroundResource(android.R.color.holo_blue_light);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchDelayTimer != null) {
                    searchDelayTimer.cancel();
                }
                // Each submit cancels the previous timer, so of several submits within 400 ms only
                // the last is sent. The 500 ms tick interval is longer than the 400 ms total, and
                // onTick does nothing.
                searchDelayTimer = new CountDownTimer(delayMillis, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // Cleared first so onResume does not restart a timer whose search already
                        // ran.
                        searchDelayTimer = null;
                        // Queries under two characters are ignored: a is dropped, ab is sent.
                        if (!StringUtils.isEmpty(query) && query.length() > 1) {
                            // An offline submit leaves the current results in place and only shows
                            // a snackbar.
                            if (!NetworkUtils.isOnline(getContext())) {
                                SnackbarHelper.showSnackbar(getResources().getString(R.string.text_no_connection), requireActivity(), 0);
                                return;
                            }
                            // Clears the old results before showing the spinner, so a failed
                            // search ends on the no-shows message.
                            items.clear();
                            adapter.notifyDataSetChanged();
                            showLoading(true);
                            SearchShows smartSearchSeries = new SearchShows(getContext(), SearchShows.getClassName());
                            smartSearchSeries.search(query, "true", new SearchShows.SearchCallback() {
                                @Override
                                public void onResult(String status, String data) {
                                    onSearchResult(status, data);
                                }
                            });
                        }
                    }
                };
                searchDelayTimer.start();
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**********************************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            // Rebuilds the layout manager so the column count follows the new orientation rather
            // than the stored one.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AppHelper.getScreenDimension(getContext(), 156.0F, newConfig.orientation)));
        }
    }

    /**********************************************************************************************/
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search field is wired here, once the menu exists, and expanded at once so the screen
        // opens ready for typing.
        setupSearchView(searchItem.getActionView());
        searchItem.expandActionView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows_search, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item returns true as handled; action_contact_us opens favourites and action_about
        // opens settings, as the code maps them.
        if (item.getItemId() == R.id.action_contact_us) {
            NavigationHelper.openShowFavourites(getContext());
        } else if (item.getItemId() == R.id.action_about) {
            NavigationHelper.openSettings(getContext());
        }
        return true;
    }

    /**********************************************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(R.string.text_search));
            // Resets the overlay: with no results yet this shows the no-shows message.
            showLoading(false);
        }
        if (searchDelayTimer != null) {
            // A timer cancelled in onStop starts again from its full 400 ms, so a query submitted
            // just before leaving runs after returning.
            searchDelayTimer.start();
        }
    }

    @Override
    public void onStop() {
        if (searchDelayTimer != null) {
            searchDelayTimer.cancel();
        }
        // Cancels both request types by the class-name tag each was created with in this file.
        RequestManager.getInstance(getContext()).cancelRequest(SearchShows.getClassName());
        RequestManager.getInstance(getContext()).cancelRequest(DoubleRedirectSearch.getClassName());
        if (redirectHandler != null) {
            // Dropping the reference makes onRedirectResult discard a WebView result that arrives
            // after stopping.
            redirectHandler = null;
        }
        super.onStop();
    }

    /**********************************************************************************************/
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            // Enables onCreateOptionsMenu, which wires the SearchView; the list and adapter are
            // built here before any search can run.
            setHasOptionsMenu(true);
            AdManager.setupInterstitial(getContext());
            setupRecyclerView(getView());
        }
    }
}
