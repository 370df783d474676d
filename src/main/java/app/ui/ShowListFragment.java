/*
 * Shows a grid of show topics fetched with ShowsTopicsRequest, with native ads mixed into the
 * list. loadData drives the SwipeRefreshLayout spinner and, on success, replaces the contents of
 * the items list shared with ShowsAdapter. onViewCreated builds the list and adapter, then the
 * refresh layout, then loads, because loadData and its callback use all three. onStop stops the
 * spinner and cancels the tagged request, and onResume reloads while the list is still empty.
 */
package app.ui;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.shows.db.ShowData;

import adapter.ShowsAdapter;
import app.ads.AdManager;
import app.network3.ShowsTopicsRequest;
import app.util.AppHelper;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.RequestManager;
import app.util.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowListFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared by reference with the adapter; refreshed in place through clear and addAll.
     */
    private List<Object> items;
    private RecyclerView recyclerView;
    private ShowsAdapter adapter;

    /**********************************************************************************************/
    private void loadData() {

        // Also guards calls from onResume and the refresh listener after the fragment has left its
        // activity.
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if (!NetworkUtils.isOnline(getContext())) {
            SnackbarHelper.showSnackbar(getResources().getString(R.string.text_no_connection), getActivity(), 0);
            // Stops a pull-to-refresh spinner that the gesture itself started.
            refreshLayout.setRefreshing(false);
            return;
        }
        // Marks loading so onResume does not start a second request meanwhile.
        refreshLayout.setRefreshing(true);
        new ShowsTopicsRequest(getContext(), ShowsTopicsRequest.getClassName()).requestShowsTopics(new ShowsTopicsRequest.ShowsTopicsCallback() {
            @Override
            public void onResult(String status, String data) {
                // The response can come after the fragment is detached, when its views and
                // resources are unusable.
                if (getContext() == null || getActivity() == null) {
                    return;
                }
                if (status.equals("success")) {
                    items.clear();
                    items.addAll(ShowData.fromJsonArray(data));
                    // Ads are added even when the response parses to no shows, unlike the search
                    // screen.
                    AdManager.addNativeAdToRecyclerView(getContext(), items, adapter, 5);
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                } else {
                    if (getActivity() != null && isAdded()) {
                        // Failure data is shown as the toast text, and the previous list stays on
                        // screen.
                        Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Called by the pull-to-refresh gesture; when offline it stops the gesture's spinner and shows
     * the no-connection snackbar without calling loadData.
     */
    private void refreshIfConnected() {
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadData();
        } else {
            refreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                SnackbarHelper.showSnackbar(getResources().getString(R.string.text_no_connection), getActivity(), 0);
            }
        }
    }

    /**********************************************************************************************/
    private void setupRecyclerView(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.recycler_view);
        // Columns come from AppHelper with a 156 width and the stored orientation;
        // onConfigurationChanged recomputes them.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                AppHelper.getScreenDimension(getContext(), 156.0F, MyApplication.orientation)));
        items = new ArrayList<>();
        adapter = new ShowsAdapter(getContext(), items, R.layout.item_show, R.layout.item_show_2, R.layout.item_show_3, R.layout.item_show_3x3, new ShowsAdapter.ItemClickListener() {
            // Long presses do nothing on this list.
            @Override
            public void onItemLongPress(Object item) {
            }

            @Override
            public void onItemClick(Object item) {
                // A tap casts the item to ShowData and opens its show screen.
                NavigationHelper.openShowFragment(getContext(), (ShowData) item);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupRefreshLayout(View view) {
        if (getContext() == null) {
            return;
        }
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(() -> refreshIfConnected());
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
    }

    /**********************************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            // Rebuilds the layout manager with the new orientation so the column count follows
            // rotation.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                    AppHelper.getScreenDimension(getContext(), 156.0F, newConfig.orientation)));
        }
    }

    /**********************************************************************************************/
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Here action_search opens the smart search screen; every item returns true as handled.
        if (item.getItemId() == R.id.action_search) {
            NavigationHelper.openSmartSearch(getContext());
        } else if (item.getItemId() == R.id.action_contact_us) {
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
            HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(R.string.text_series));
            // Reloads only when nothing is shown yet, for example after the request was cancelled
            // in onStop or failed, and never while refreshLayout.isRefreshing() is true.
            if (refreshLayout != null && !refreshLayout.isRefreshing() && items != null && items.size() == 0) {
                loadData();
            }
        }
    }

    @Override
    public void onStop() {
        if (refreshLayout != null) {
            // onResume only reloads when isRefreshing is false, so leaving the spinner on would
            // keep a request cancelled below from ever being retried.
            refreshLayout.setRefreshing(false);
        }
        // Cancels the in-flight topics request by its class-name tag.
        RequestManager.getInstance(getContext()).cancelRequest(ShowsTopicsRequest.getClassName());
        super.onStop();
    }

    /**********************************************************************************************/
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            setHasOptionsMenu(true);
            AdManager.setupInterstitial(getContext());
            // Order matters: items and adapter exist before loadData's callback fills them, and
            // refreshLayout exists before loadData toggles it.
            setupRecyclerView(view);
            setupRefreshLayout(view);
            loadData();
        }
    }
}
