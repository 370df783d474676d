/*
 * Searches shows from the toolbar search field and shows the matches in a grid with native ads. A
 * submitted query waits out a 400 ms timer and then, when longer than one character and online,
 * goes to SearchShows. Its reply goes to onSearchResult, and a reply containing
 * "myWebDoubleRedirect_" is loaded in a WebView through LiveDoubleRedirectWebView. That WebView's
 * output is sent on with DoubleRedirectSearch, whose DoubleRedirectCallback feeds back into
 * onSearchResult. A single info panel shows either the searching spinner or the start-search
 * prompt, and is hidden when results exist.
 */
package app.shows.ui;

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

import java.util.ArrayList;
import java.util.List;

import ads.AdsManager;
import app.log.AppLog;
import app.network2.LiveDoubleRedirectWebView;
import app.network3.DoubleRedirectSearch;
import app.network3.SearchShows;
import app.util.AppHelper;
import app.util.KeyboardUtils;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.SettingStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import adapters.ShowAdapter;

import app.shows.dialogs.ShowDialogLauncher;

public class SmartSearchFragment extends Fragment {
    /**
     * Created in setupRecyclerView and shared with the adapter; each search clears it and refills
     * it in place.
     */
    private List<Object> results;
    private ShowAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Live only between startRedirect and onStop; onRedirectResult ignores web results once it is
     * null.
     */
    private LiveDoubleRedirectWebView webRedirect;
    /**
     * Delay in ms between submit and the request; a later submit in this window cancels the
     * earlier one.
     */
    private final int debounceMs = 400;
    private CountDownTimer searchTimer;
    /**
     * Package-visible because DoubleRedirectCallback reads it and drops results while it is null.
     */
    DoubleRedirectSearch redirectRequest;

    /**
     * prefix is the first response with its marker removed, parsed as JSON for "url". If "url" is
     * blank the url stays "", and if parsing throws the trace is printed and the search still goes
     * ahead with "". data, the WebView's output, is sent as the third argument.
     */
    private void onRedirectResult(String prefix, String status, String data){
        AppLog.info("Vera_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", data);
        if(webRedirect == null || !status.equals("success")) {
            return;
        }
        String url = "";
        try {
            JSONObject object = new JSONObject(prefix);
            if(!StringUtils.isBlank(object.getString("url"))) {
                url = object.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        redirectRequest = new DoubleRedirectSearch(getContext(), DoubleRedirectSearch.getClassName());
        redirectRequest.search(url, "true", data, new DoubleRedirectCallback(SmartSearchFragment.this));
    }


    private void startRedirect(String url) {
        // Removes every copy of the marker, for example myWebDoubleRedirect_{"url":"x"} becomes
        // {"url":"x"}, which the WebView gets and onRedirectResult parses later.
        String prefix = url.replace("myWebDoubleRedirect_", "");
        if (getView() == null) {
            return;
        }
        WebView webView = getView().findViewById(R.id.shows_webView);
        // The lambda keeps prefix, so the second request can read the url from the same payload
        // that started the WebView.
        webRedirect = new LiveDoubleRedirectWebView(getContext(),
                (status, data) -> onRedirectResult(prefix, status, data),
                webView, prefix);

        webRedirect.load();
    }

    /**
     * Shared entry for the first search and the redirect search, so a second reply that again
     * holds the marker starts another WebView stage.
     */
    final void onSearchResult(String status, String data) {
        if (getContext() == null || getActivity() == null){
            return;
        }
        AppLog.info("Vera_test: SmartSearchShow: %s", data);
        if(status.equals("success")) handleSearchResponse(data);
        else {
            // On failure the data text is the snackbar message, and the panel goes back to its
            // idle state.
            SnackbarHelper.showSnackbar(data, getActivity(), 0);
            setSearchingState(false);
        }
    }

    private void handleSearchResponse(String data) {
        // The marker can appear anywhere in the text; when it does, the searching state stays on
        // until a later result arrives.
        if(data.contains("myWebDoubleRedirect_")) {
            startRedirect(data);
        } else {
            results.clear();
            results.addAll(ShowData.fromJsonArray(data));
            // Ads are added only when there is at least one show, so an empty search shows no ad
            // rows.
            if(results.size() > 0) {
                AdsManager.addNativeAdsToRecycler(getContext(), getActivity(), results, adapter,
                        5, PrefsStore.getSettings(getContext()).getAdConfig().getNativeAdSetting());
            }
            adapter.notifyDataSetChanged();
            setSearchingState(false);
        }
    }

    /**
     * Three states: searching shows the spinner and searching text; with results the panel is
     * hidden; with no results the spinner is hidden and the start-search prompt shows.
     */
    private void setSearchingState(boolean searching) {
        AppLog.info("Vera_test: Vera_test: %s", searching);
        if(getView() == null) {
            return;
        }
        RelativeLayout info = getView().findViewById(R.id.info_relative);
        TextView statusTextView = getView().findViewById(R.id.status_textView);
        AVLoadingIndicatorView avi = getView().findViewById(R.id.avi);
        if(searching) {
            avi.setVisibility(View.VISIBLE);
            statusTextView.setText(R.string.message_searching);
            info.setVisibility(View.VISIBLE);
        } else if (results != null && results.size() > 0){
            info.setVisibility(View.INVISIBLE);
        } else {
            avi.setVisibility(View.INVISIBLE);
            statusTextView.setText(R.string.message_start_search);
            info.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView(@NonNull View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                AppHelper.getScreenDimension(getContext(), 156f, MyApplication.orientation)));
        results = new ArrayList<>();
        adapter = new ShowAdapter(getContext(), results, R.layout.item_grid, R.layout.item_grid_ad_topon,
                R.layout.item_grid_ad_web, new ShowAdapter.ShowClickListener() {
            @Override
            public void onLongClick(Object data) {
                ShowDialogLauncher.showLongClickDialog(getContext(), ((ShowData) data), requireActivity()
                        .getSupportFragmentManager());
            }

            @Override
            public void onClick(Object data) {
                KeyboardUtils.hideKeyboard(getActivity());
                HomeActivity.getInstance().dismissToolbarPopups();
                ShowData tmp = (ShowData) data;
                NavigationHelper.openShowDetail(getContext(), tmp);
                // The opened show's name is saved under the "LOG_SERIES" setting key.
                SettingStore.saveSetting(getContext(), "LOG_SERIES", tmp.getName());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupSearchView(@NonNull View view) {
        if (getContext() == null) {
            return;
        }
        // Assumes the menu's action view is a SearchView; the text field inside it is found by the
        // library's search_src_text id.
        SearchView searchView = (SearchView) view;

        int autoCompleteTextViewID = com.appnext.R.id.search_src_text;
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(autoCompleteTextViewID);
        searchEditText.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setDropDownBackgroundResource(android.R.color.holo_blue_light);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Debounce: submitting at 0 ms and again at 300 ms cancels the first timer, so
                // only one search runs, at about 700 ms.
                if (searchTimer != null) searchTimer.cancel();
                searchTimer = new CountDownTimer(debounceMs, 500) {
                    public void onTick(long t) {}
                    public void onFinish() {
                        // Queries of one character or less, such as "a", are dropped without any
                        // request.
                        if (StringUtils.isBlank(query) || query.length() <= 1) {
                            return;
                        }
                        if(!NetworkUtils.isOnline(getContext())) {
                            SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), requireActivity(), 0);
                            return;
                        }
                        // Old results are removed first so the grid empties while the searching
                        // panel is shown.
                        results.clear();
                        adapter.notifyDataSetChanged();
                        setSearchingState(true);
                        SearchShows request = new SearchShows(getContext(), SearchShows.getClassName());
                        request.search(query, "true", new SearchShows.SearchCallback() {
                            @Override
                            public void onResult(String status, String data) {
                                onSearchResult(status, data);
                            }
                        });
                    }
                }.start();
                // Returning false lets the SearchView go on with its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submit starts the timer.
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) {
            return;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                AppHelper.getScreenDimension(getContext(), 156f, newConfig.orientation)));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Wires the action view each time the menu is created and expands it right away so the
        // search field is open.
        MenuItem searchItem = menu.findItem(R.id.action_show_search);
        final View searchview = searchItem.getActionView();
        setupSearchView(searchview);
        searchItem.expandActionView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_search, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_favourite) {
            NavigationHelper.openShowFavourites(getContext());
        } else if (item.getItemId() == R.id.action_history) {
            NavigationHelper.openSettings(getContext());
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getContext() == null) {
            return;
        }
        HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.smart_search));
        // Puts the panel into its idle state: hidden if results exist, otherwise the start-search
        // prompt.
        setSearchingState(false);
    }

    @Override
    public void onStop() {
        // Both searches are cancelled by their class-name tags, and dropping webRedirect makes a
        // later WebView callback return early.
        RequestManager.getInstance(getContext()).cancelRequest(SearchShows.getClassName());
        RequestManager.getInstance(getContext()).cancelRequest(DoubleRedirectSearch.getClassName());
        if(webRedirect != null) webRedirect = null;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A pending timer would call onFinish and use results, adapter and the view after the view
        // is gone, so it is cancelled here.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        setHasOptionsMenu(true);
        AdsManager.showInterstitial(getContext(), getActivity());
        // getView() returns the same view that was passed in, since onCreateView has already
        // returned it.
        setupRecyclerView(getView());
    }
}
