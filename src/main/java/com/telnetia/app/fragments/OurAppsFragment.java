/*
 * Shows a grid of apps fetched from the network, with pull-to-refresh and a details dialog on tap.
 * onCreateView must call setupRecycler and setupSwipeRefresh before loadApps, because loadApps
 * uses the swipe layout, the model list and the adapter. The models list is the same instance the
 * adapter holds, so loads refill it in place and then notify the adapter. onStop cancels the
 * request by its class-name tag and records whether a fetch was running, and onStart uses that
 * flag to fetch again.
 */
package com.telnetia.app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AppGridAdapter;

import app.dialogs2.PromoDialogs;

import app.network2.OurAppsRequest;

import app.util.AppHelper;
import app.util.NetworkUtils;
import app.util.RequestManager;
import app.util.SnackbarHelper;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.data.AppModel;

import java.util.ArrayList;

public class OurAppsFragment extends Fragment {
    private RecyclerView recyclerView;
    private AppGridAdapter adapter;
    /**
     * Shared with the adapter; it must be changed in place, because assigning a new list would
     * leave the adapter showing the old one.
     */
    private ArrayList<AppModel> models;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only if onStop saw the refresh spinner running, meaning a fetch was cut off.
     */
    private boolean reloadOnStart;

    public OurAppsFragment() {
    }


    // ----------------------------------------------------------------------------------------
    // basic
    // ----------------------------------------------------------------------------------------
    private void loadApps() {
        if (getContext() != null && getActivity() != null) {

            // When offline, no request is sent; the spinner is stopped in case a pull gesture
            // started it.
            if (!NetworkUtils.isOnline(getContext())) {
                SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            swipeRefreshLayout.setRefreshing(true);
            // The request is tagged with OurAppsRequest.getClassName(), the same tag onStop uses
            // to cancel it.
            new OurAppsRequest(getContext(), OurAppsRequest.getClassName()).fetchOurApps(new OurAppsRequest.AppsCallback() {
                @Override
                public void onResult(String state, String data) {
                    // The callback can arrive after the fragment is detached; without this guard
                    // getResources and getActivity would fail.
                    if (getContext() != null && getActivity() != null) {

                        // Any state other than exactly "success" treats data as an error message
                        // and shows it in a snackbar.
                        if (state.equals("success")) {
                            // Clearing and refilling keeps the adapter's list reference valid; a
                            // parse failure leaves the grid empty, since parseList returns an
                            // empty list.
                            models.clear();
                            models.addAll(AppModel.parseList(data));
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        } else {
                            SnackbarHelper.showSnackbar(data, getActivity(), 0);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            });

        }
    }

    private void openAppDetails(AppModel appModel) {
        // getActivity() is dereferenced directly, so this must only run from a tap while the
        // fragment is attached.
        PromoDialogs.showAppInfoDialog(getContext(), appModel, getActivity().getSupportFragmentManager());
    }

    private void onRefresh() {
        // The online check here lets the offline case stop the spinner and show the snackbar;
        // loadApps repeats the check.
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadApps();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                SnackbarHelper.showSnackbar(getResources().getString(R.string.message_no_internet), getActivity(), 0);
            }
        }
    }


    // ----------------------------------------------------------------------------------------
    // setup
    // ----------------------------------------------------------------------------------------
    private void setupRecycler(View root) {
        if (getContext() != null && getActivity() != null) {
            recyclerView = root.findViewById(R.id.recycleview);
            // The column count comes from AppHelper.getScreenDimension, given 156.0F and the
            // stored app orientation.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AppHelper.getScreenDimension(getContext(), 156.0F, MyApplication.orientation)));

            models = new ArrayList<>();
            // The adapter receives the same models list that loadApps later refills.
            adapter = new AppGridAdapter(getActivity(), models, (item) -> openAppDetails(item));
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupSwipeRefresh(View root) {
        if (getContext() != null) {
            swipeRefreshLayout = root.findViewById(R.id.swipeContainer);
            // A pull gesture goes through onRefresh rather than calling loadApps directly, so the
            // offline case is handled first.
            swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());

            // Configure the refreshing colors
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_blue_dark);
        }
    }

    // ----------------------------------------------------------------------------------------
    // overrides
    // ----------------------------------------------------------------------------------------


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getContext() != null) {
            // Builds a new grid manager with the new orientation, so the column count is worked
            // out again after rotation.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AppHelper.getScreenDimension(getContext(), 156.0F, newConfig.orientation)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_our_apps, container, false);

        if (getContext() != null) {
            setupRecycler(root);
            setupSwipeRefresh(root);

            // First fetch; it runs once per view creation.
            loadApps();
        }
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Both the context and the HomeActivity instance must exist before the subtitle is set.
        if (getContext() != null && HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(R.string.drawer_item_our_apps));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restarts a fetch that onStop cancelled while it was in flight.
        if (reloadOnStart) {
            reloadOnStart = false;
            loadApps();
        }
    }

    @Override
    public void onStop() {
        // The flag is read before the cancel, because cancelling would otherwise lose the fact
        // that a fetch was in progress.
        reloadOnStart = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
        // Cancels by the same tag used in loadApps, so a response cannot reach a stopped fragment.
        RequestManager.getInstance(getContext()).cancelRequest(OurAppsRequest.getClassName());
        super.onStop();
    }
}
