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

import lh.a_2;

import adapters.MatchesAdapter;

import db.LiveSearchRequest;
import db.MatchesApi;

import app.ads.AdsHelper;
import app.settings.Navigator;
import app.settings.NetworkUtils;
import app.settings.PrefsHelper;
import app.settings.RequestManager;
import app.settings.SnackbarHelper;
import app.util.StringUtils;

public class MatchesOfDayFragment extends Fragment {

    private List<Object> matches;
    private MatchesAdapter matchesAdapter;
    private SwipeRefreshLayout refreshLayout;
    private final List<Object> allMatches = new ArrayList<>();
    MenuItem searchMenuItem;

    private void loadMatches() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (!NetworkUtils.isConnected(getContext())) {
            SnackbarHelper.showSnackbar(getResources().getString(2131952278), getActivity(), 0);
            refreshLayout.setRefreshing(false);
            return;
        }

        refreshLayout.setRefreshing(true);

        MatchesApi api = new MatchesApi(getContext(), MatchesApi.getTag());
        api.load(new MatchesApi.MatchesCallback() {
            @Override
            public void onResult(String result, String data) {
                if (getContext() == null || getActivity() == null) {
                    return;
                }

                if (result.equals("success")) {
                    matches.clear();
                    matches.addAll(MatchModel.parseList(data));
                    allMatches.clear();
                    allMatches.addAll(MatchModel.parseList(data));
                    if (searchMenuItem != null) searchMenuItem.setVisible(true);
                    AdsHelper.loadBanner(getContext(), getActivity(), matches, matchesAdapter, 3, PrefsHelper.getSettings(getContext()).getAdsSettings().getNativeAdType());
                    refreshLayout.setRefreshing(false);
                    matchesAdapter.notifyDataSetChanged();
                    a_2.a("Mira_test: MatchesOfDayFragment: result = %s", data);
                }else {
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void refreshMatches() {
        if (getContext() == null) {
            return;
        }

        if (NetworkUtils.isConnected(getContext())) {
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
        matchesAdapter = new MatchesAdapter(getActivity(), matches, 2131558873, 2131558874, 2131558875, 2131558876, new MatchesAdapter.MatchClickListener() {
            @Override
            public void onItemClick(Object obj) {
                if (getContext() != null && getActivity() != null) {
                    MatchModel matchModel = (MatchModel) obj;
                    if (StringUtils.isEmpty(matchModel.getStatus())) {
                        SnackbarHelper.showSnackbar(getResources().getString(2131952206), getActivity(), -1);
                    }else {
                        ArrayList<LiveModel> channels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getChannels("tv", "ar_4");
                        if (StringUtils.isEmpty(matchModel.getChannelId())) {
                            matchModel.setChannelId("live_tv_beinsport1");
                        }
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).getChannelId().equals(matchModel.getChannelId())) {
                                Navigator.openChannel(getContext(), channels.get(i));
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
        refreshLayout.setOnRefreshListener(() -> refreshMatches());
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131689489, menu);
        super.onCreateOptionsMenu(menu,inflater);

        searchMenuItem = menu.findItem(R.id.action_search);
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
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (allMatches.size() > 0) {
                        matchesAdapter.getFilter(allMatches).filter(query);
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
            AdsHelper.preloadAds(getContext(), getActivity());
            setupRecycler(view);
            setupRefresh(view);
            new LiveSearchRequest(getContext(), LiveSearchRequest.getTag()).load("tv", "ar_4");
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
            if (refreshLayout != null && !refreshLayout.h()) {
                if (matches != null && matches.size() == 0) {
                    loadMatches();
                }
            }
        }
    }

    @Override
    public void onStop() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        RequestManager.getInstance(getContext()).cancelAll(MatchesApi.getTag());
        super.onStop();
    }

}
