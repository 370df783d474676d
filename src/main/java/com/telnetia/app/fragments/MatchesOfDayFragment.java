/*
 * Lists the day's matches from MatchesRequest in a pull-to-refresh list, with native ads inserted
 * and a search field that filters them. Two lists are kept: matches backs the adapter and holds
 * the ads, while allMatches holds only parsed matches and is the filter source. Tapping a match
 * looks up its channel among locally stored live channels of type "tv" and topic "ar_4", a pair
 * that view creation also requests from the network, and opens the first channel whose id matches.
 * The search item stays hidden until a load succeeds.
 */
package com.telnetia.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.MatchModel;

import java.util.ArrayList;
import java.util.List;

import app.adapters.MatchAdapter;

import app.network2.LiveByTopicRequest;
import app.network2.MatchesRequest;

import app.ads.AdManager;
import app.log.AppLog;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.SnackbarHelper;
import app.util.StringUtils;

public class MatchesOfDayFragment extends Fragment {

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<Object> matches;
    private MatchAdapter matchesAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Ad-free copy of the last successful load; empty until then, so typing in search before a
     * load does nothing.
     */
    private final List<Object> allMatches = new ArrayList<>();
    /**
     * Set in onCreateOptionsMenu; it may still be null when a load finishes first, hence the null
     * check there.
     */
    MenuItem searchMenuItem;

    /**
     * Shows the spinner and fetches matches. On "success" both lists are rebuilt and the adapter
     * refreshed; on any other result data is shown as a toast and the old list stays.
     */
    private void loadMatches() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (!NetworkUtils.isOnline(getContext())) {
            SnackbarHelper.showSnackbar(getResources().getString(2131952278), getActivity(), 0);
            refreshLayout.setRefreshing(false);
            return;
        }

        refreshLayout.setRefreshing(true);

        MatchesRequest api = new MatchesRequest(getContext(), MatchesRequest.getClassName());
        api.fetchMatches(new MatchesRequest.MatchesCallback() {
            @Override
            public void onResult(String result, String data) {
                if (getContext() == null || getActivity() == null) {
                    return;
                }

                if (result.equals("success")) {
                    matches.clear();
                    // data is parsed separately for each list, and only matches then gets the
                    // native ads.
                    matches.addAll(MatchModel.parseList(data));
                    allMatches.clear();
                    allMatches.addAll(MatchModel.parseList(data));
                    if (searchMenuItem != null) searchMenuItem.setVisible(true);
                    // Ads are inserted before notifyDataSetChanged, so the adapter redraws matches
                    // and ads together.
                    AdManager.addNativeAdToRecyclerView(getContext(), matches, matchesAdapter, 3);
                    refreshLayout.setRefreshing(false);
                    matchesAdapter.notifyDataSetChanged();
                    AppLog.info("Mira_test: MatchesOfDayFragment: result = %s", data);
                }else {
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Swipe-to-refresh entry point. Offline, it stops the spinner the swipe started and shows a
     * snackbar instead of loading.
     */
    private void refreshMatches() {
        if (getContext() == null) {
            return;
        }

        if (NetworkUtils.isOnline(getContext())) {
            loadMatches();
        }else {
            refreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                SnackbarHelper.showSnackbar(getResources().getString(2131952278), getActivity(), -1);
            }
        }
    }

    private void setupRecycler(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        RecyclerView matchesRecycler = view.findViewById(R.id.matchesRecycler);
        matchesRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        matchesRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        matches = new ArrayList<>();
        // The click handler assumes every clicked object is a MatchModel.
        matchesAdapter = new MatchAdapter(getActivity(), matches, 2131558873, 2131558874, 2131558876, new MatchAdapter.MatchClickListener() {
            @Override
            public void onItemClick(Object obj) {
                if (getContext() != null && getActivity() != null) {
                    MatchModel matchModel = (MatchModel) obj;
                    // A match without a URL only shows a snackbar and opens nothing.
                    if (StringUtils.isEmpty(matchModel.getUrl())) {
                        SnackbarHelper.showSnackbar(getResources().getString(2131952206), getActivity(), -1);
                    }else {
                        // The stored channel list is read synchronously in the click handler.
                        ArrayList<LiveModel> channels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().searchByTypeAndTopic("tv", "ar_4");
                        // A match without a channel gets a fixed default channel id, written back
                        // into the model so later taps reuse it.
                        if (StringUtils.isEmpty(matchModel.getChannel())) {
                            matchModel.setChannel("live_tv_beinsport1");
                        }
                        // Only the first channel whose id equals the match's channel is opened; if
                        // none match, for example before any channels are stored, the tap does
                        // nothing.
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).getIdLive().equals(matchModel.getChannel())) {
                                NavigationHelper.openLive(getContext(), channels.get(i));
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(Object obj) {

            }
        });
        matchesRecycler.setAdapter(matchesAdapter);
    }

    private void setupRefresh(View view) {
        if (getContext() == null) {
            return;
        }

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pulling down reloads through refreshMatches, which checks connectivity first.
        refreshLayout.setOnRefreshListener(() -> refreshMatches());
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131689489, menu);
        super.onCreateOptionsMenu(menu,inflater);

        searchMenuItem = menu.findItem(R.id.action_search);
        // The search view starts expanded but without focus, and its item is hidden until the
        // first successful load.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if(searchView!=null){
            SearchView.SearchAutoComplete searchAutoComplete =
                    searchView.findViewById(androidx.appcompat.R.id.search_src_text);

            searchAutoComplete.setBackgroundColor(getResources().getColor(2131099804));
            searchAutoComplete.setTextColor(-1);

            searchView.setIconified(false);
            searchView.clearFocus();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to the SearchView default.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Filtering runs over allMatches, so results never include ads; it is skipped
                    // while no load has succeeded.
                    if (allMatches.size() > 0) {
                        matchesAdapter.createFilter(allMatches).filter(query);
                    }
                    return true;
                }
            });

            searchMenuItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558838, container, false);
        setHasOptionsMenu(true); // Enable menu options
        if (getContext() != null) {
            AdManager.setupInterstitial(getContext());
            setupRecycler(view);
            setupRefresh(view);
            // Requests the same type and topic that the click handler later searches locally; no
            // callback is attached here.
            new LiveByTopicRequest(getContext(), LiveByTopicRequest.getClassName()).fetchLiveByTopic("tv", "ar_4");
            loadMatches();
        }
        return view;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(2131952114));
            // Reloads on resume only when the list is still empty and no refresh is running, so
            // returning to a filled list keeps it.
            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                if (matches != null && matches.size() == 0) {
                    loadMatches();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Stops the spinner and cancels pending match requests by their class-name tag.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        RequestManager.getInstance(getContext()).cancelRequest(MatchesRequest.getClassName());
        super.onStop();
    }

}
