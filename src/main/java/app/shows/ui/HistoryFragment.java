/*
 * Shows the stored viewing history, which is every ShowDatabase row of type "his", as a grid of
 * ShowAdapter items, with native ads added through AdsManager. Database reads run on a new
 * background thread, and the list change is then posted back to the UI thread. onResume always
 * calls updateListView, which replaces the list only when the serialized database rows differ from
 * the adapter's items. A confirm dialog deletes the whole history and then reloads. The static
 * current field points at this fragment only while it is resumed, and removeItemFromListView uses
 * the show last long-pressed in the grid.
 */
package app.shows.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import java.util.ArrayList;
import java.util.List;

import ads.AdsManager;
import app.log.AppLog;
import app.network3.SearchShows;
import app.util.AppHelper;
import app.util.NavigationHelper;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.StringUtils;

import adapters.ShowAdapter;

import app.shows.dialogs.ShowDialogLauncher;

public class HistoryFragment extends Fragment {
    /**
     * Backing list given to the adapter and to AdsManager.addNativeAdsToRecycler; it is emptied
     * and refilled inside runOnUiThread blocks, never directly on the loader thread.
     */
    private final List<Object> historyItems = new ArrayList<>();
    /**
     * Non-null only between onResume and onPause, so callers get null while the fragment is
     * paused, stopped or detached.
     */
    private static HistoryFragment current;
    private RecyclerView recyclerView;
    private ShowAdapter adapter;
    /**
     * Set by the grid's long-click handler; removeItemFromListView looks this object up in
     * historyItems to find the row to remove.
     */
    private ShowData selectedShow;

    /**
     * Returns quietly when the fragment is detached, because the builder needs a context and the
     * dialog needs an activity.
     */
    private void showClearHistoryDialog() {
        if (getActivity() == null || getContext() == null) {
            return;
        }

        if (getActivity() == null || !isAdded()) {
            return;
        }
        new AlertDialog.Builder(getContext()).j(R.string.message_clear_history).e(R.string.message_clear_history_confirm)
                .setPositiveButton(R.string.message_ok, this::onClearHistoryConfirmed)
                .setNegativeButton(R.string.message_cancel, null).k();
    }


    public static HistoryFragment getCurrent() {
        return current;
    }

    /**
     * Deletes every "his" row, then reloads on a background thread; the list changes only if
     * reloadHistoryIfChanged sees serialized rows that differ from what is shown.
     */
    private void onClearHistoryConfirmed(DialogInterface dialog, int which) {
        ShowDatabase.getInstance(getContext()).getShowDao().deleteAllOfType("his");
        updateListView();
    }

    /**
     * Used for the first load: runs the native-ad step over historyItems, then attaches the
     * adapter to the grid for the first time.
     */
    private void bindAdapter() {
        AdsManager.addNativeAdsToRecycler(getContext(), getActivity(), historyItems, adapter, 3,
                PrefsStore.getSettings(getContext()).getAdConfig().getNativeAdSetting());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the thread started in onViewCreated, so the database query stays off the main
     * thread; the cast assumes the DAO returns an ArrayList.
     */
    private void loadHistory(){
        ArrayList<ShowData> history =
                (ArrayList<ShowData>) ShowDatabase.getInstance(getContext()).getShowDao().getAllOfType("his");

        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            historyItems.clear();
            historyItems.addAll(history);
            bindAdapter();
        });
    }

    /**
     * Same ad step as bindAdapter, but the adapter is already attached, so a full data-set change
     * is signalled instead of setting the adapter again.
     */
    private void refreshAdapter(){
        AdsManager.addNativeAdsToRecycler(getContext(), getActivity(), historyItems, adapter, 3,
                PrefsStore.getSettings(getContext()).getAdConfig().getNativeAdSetting());

        adapter.notifyDataSetChanged();
    }

    /**
     * Change check by serialization: if the adapter holds 2 shows and the database now holds 3,
     * the two JSON arrays differ, historyItems is replaced and the adapter refreshed; if they
     * match, nothing is redrawn.
     */
    private void reloadHistoryIfChanged(){
        if (getContext() == null)return;
        ArrayList<ShowData> history =
                (ArrayList<ShowData>) ShowDatabase.getInstance(getContext()).getShowDao().getAllOfType("his");
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            // syncItems runs before getItems is read, so the comparison uses the adapter's synced
            // item list.
            adapter.syncItems();
            String oldJson = adapter != null ? ShowData.toJsonArray(new ArrayList<>(adapter.getItems())) : null;
            String newJson =ShowData.toJsonArray(history);
            // A blank serialization of the database rows never counts as an update, so in that
            // case the shown list is left as it is.
            boolean isUpdated = !StringUtils.isBlank(newJson) && !newJson.equals(oldJson);
            AppLog.info("Vera_test: history Updated: %s", isUpdated);
            if (isUpdated){
                historyItems.clear();
                historyItems.addAll(history);
                refreshAdapter();
            }
        });
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        if (getContext() == null) {
            return;
        }
        // Rebuilds the grid so the column count is recomputed from the 156f item size and the new
        // orientation.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                AppHelper.getScreenDimension(getContext(), 156f, newconfig.orientation)));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.series_history_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns true for every item, including unhandled ones, so no menu selection reaches
        // other handlers.
        if(item.getItemId() == R.id.action_show_search) NavigationHelper.openSearch(getContext());
        else if(item.getItemId() == R.id.action_delete) showClearHistoryDialog();
        return true;
    }

    @Override
    public void onPause() {
        current = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getContext() == null) {
            return;
        }
        current = this;
        // The title goes on the shared HomeActivity instance, which must already exist when this
        // fragment resumes.
        HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.history));
        updateListView();
    }

    @Override
    public void onStop() {
        // Cancels pending requests tagged with the SearchShows class name when the fragment leaves
        // the screen.
        RequestManager.getInstance(getContext()).cancelRequest(SearchShows.getClassName());
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null || getActivity() == null) {
            return;
        }
        setHasOptionsMenu(true);
        AdsManager.showInterstitial(getContext(), getActivity());

        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                AppHelper.getScreenDimension(getContext(), 156f, MyApplication.orientation)));
        // historyItems is given to the adapter here, so later clear and addAll calls on it change
        // what the grid shows.
        adapter = new ShowAdapter(getContext(), historyItems, R.layout.item_grid,
                R.layout.item_grid_ad_topon, R.layout.item_grid_ad_web, new ShowAdapter.ShowClickListener() {
            @Override
            public void onLongClick(Object data) {
                // Remembered so that removeItemFromListView can drop this exact row after the
                // report dialog.
                selectedShow = (ShowData) data;
                ShowDialogLauncher.showReportDialog(getContext(), ((ShowData) data), requireActivity()
                        .getSupportFragmentManager());
            }

            @Override
            public void onClick(Object data) {
                // The show is passed through ShowData.normalizeName before the detail screen
                // opens.
                NavigationHelper.openShowDetail(getContext(), ShowData.normalizeName(((ShowData) data)));
            }
        });
        // The first fill of the grid happens off the main thread; bindAdapter attaches the adapter
        // only once the rows arrive.
        new Thread(this::loadHistory).start();
    }

    /**
     * Precondition: selectedShow must be an element of historyItems, because the index from
     * indexOf is used directly for both removal and the notification.
     */
    public void removeItemFromListView() {
        AppLog.info("Vera_test: removeItemFromListView:");
        int indexOf = historyItems.indexOf(selectedShow);
        historyItems.remove(indexOf);
        adapter.notifyItemRemoved(indexOf);
    }

    /**
     * Public entry point for a reload; the check-and-replace work runs on a new thread and posts
     * its changes back to the UI thread.
     */
    public void updateListView() {
        AppLog.info("Vera_test: updateListView:");
        new Thread(this::reloadHistoryIfChanged).start();
    }
}
