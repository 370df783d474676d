/*
 * Fetches the list of series topics from the network with ShowsTopicsRequest and shows them in a
 * grid with native ads, with pull-to-refresh. onViewCreated sets up the grid, then the swipe
 * layout, then starts the first load, and loadShows needs that order because it uses both. A
 * failed request shows its data as a toast, and an offline check before each load shows a snackbar
 * instead. onResume loads again only when the list is still empty, and onStop stops the spinner
 * and cancels the pending request by its class-name tag.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.shows.db.ShowData;

import java.util.ArrayList;
import java.util.List;

import ads.AdsManager;
import app.network3.ShowsTopicsRequest;
import app.util.AppHelper;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.SnackbarHelper;

import adapters.ShowAdapter;

public class SeriesFragment extends Fragment {
    /**
     * Created in setupRecyclerView, so it stays null until the view exists; onResume checks it for
     * null before use.
     */
    private List<Object> items;
    private ShowAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Offline: the snackbar shows and the spinner is turned off with no request. Online: the
     * spinner is turned on, and it is turned off in both branches of the callback.
     */
    private void loadShows() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if(!NetworkUtils.isOnline(getContext())) {
            SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
            swipeRefresh.setRefreshing(false);
            return;
        } else {
            swipeRefresh.setRefreshing(true);
        }

        // The request is tagged with the class name, which is what onStop passes to
        // RequestManager.cancelRequest.
        ShowsTopicsRequest request = new ShowsTopicsRequest(getContext(), ShowsTopicsRequest.getClassName());
        request.requestShowsTopics(new ShowsTopicsRequest.ShowsTopicsCallback() {
            @Override
            public void onResult(String status, String data) {
                // The callback can arrive after the fragment is detached, and then the result is
                // dropped.
                if (getContext() == null || getActivity() == null){
                    return;
                }

                // On "success" the data is parsed as a JSON array of shows; on any other status
                // the data is shown to the user as the message text.
                if(status.equals("success")) {
                    items.clear();
                    items.addAll(ShowData.fromJsonArray(data));

                    // The contents are replaced first and ads added afterwards, so the ad step
                    // sees the new show list; 5 is passed as the spacing argument.
                    AdsManager.addNativeAdsToRecycler(getContext(), getActivity(), items, adapter, 5,
                            PrefsStore.getSettings(getContext()).getAdConfig().getNativeAdSetting());

                    swipeRefresh.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                } else {
                    if (getActivity() != null && isAdded()) Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Pull-to-refresh handler: when offline, the refresh indicator started by the gesture is
     * stopped and a snackbar shows.
     */
    private void refreshOnSwipe() {
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadShows();
        } else {
            swipeRefresh.setRefreshing(false);
            if (getActivity() != null) {
                SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
            }
        }
    }

    /**
     * Creates the items list and binds it to the adapter; loadShows later fills this same list in
     * place.
     */
    private void setupRecyclerView(@NonNull View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                AppHelper.getScreenDimension(getContext(), 156f, MyApplication.orientation)));
        items = new ArrayList<>();
        adapter = new ShowAdapter(getContext(), items, R.layout.item_grid, R.layout.item_grid_ad_topon,
                R.layout.item_grid_ad_web, new ShowAdapter.ShowClickListener() {
            @Override
            public void onClick(Object data) {
                NavigationHelper.openShowFragment(getContext(), ((ShowData) data));
            }

            // Long-press does nothing on this screen.
            @Override
            public void onLongClick(Object data) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run before loadShows, which calls swipeRefresh.setRefreshing with no null check.
     */
    private void setupSwipeRefresh(@NonNull View view) {
        if (getContext() == null) {
            return;
        }
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(this::refreshOnSwipe);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark
        );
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
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shows_topics, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_show_search) {
            NavigationHelper.openSearch(getContext());
        } else if (item.getItemId() == R.id.action_favourite) {
            NavigationHelper.openShowFavourites(getContext());
        } else if (item.getItemId() == R.id.action_history) {
            NavigationHelper.openSettings(getContext());
        }
        // Every selection is reported as handled, matched or not.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getContext() == null) {
            return;
        }

        HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.series));

        // Reloads only when the swipe layout exists, its h() check is false, and the list was
        // created but is still empty, so a filled list is not fetched again on each resume.
        if (swipeRefresh != null && !swipeRefresh.h() && items != null && items.size() == 0) {
            loadShows();
        }
    }

    @Override
    public void onStop() {
        // Stops the spinner so it is not left running when the fragment comes back, then cancels
        // the request by its tag.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        RequestManager.getInstance(getContext()).cancelRequest(ShowsTopicsRequest.getClassName());
        super.onStop();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        setHasOptionsMenu(true);
        AdsManager.showInterstitial(getContext(), getActivity());
        // Order matters: the adapter and items come first, then swipeRefresh, because loadShows
        // and its callback use all of them.
        setupRecyclerView(view);
        setupSwipeRefresh(view);
        loadShows();
    }
}
