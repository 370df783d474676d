/*
 * Lists the shows stored under type "his" in the local database. Database reads run on worker
 * threads, and list changes are applied on the UI thread. onViewCreated builds the adapter over
 * the shared items list and starts loadHistory, while onResume publishes the fragment through the
 * static instance and calls refreshHistory. refreshHistory replaces the rows only when the stored
 * history, serialized to JSON, differs from what the adapter shows. The menu can clear all history
 * after confirmation, and removeCurrentItem drops the row last long-pressed.
 */
package app.ui;

import android.content.Context;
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

import adapter.ShowsAdapter;

import app.ads.AdManager;

import app.network3.SearchShows;

import app.util.AppHelper;
import app.util.NavigationHelper;
import app.util.RequestManager;
import app.util.StringUtils;

import sheets.SheetLauncher;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;

public class HistoryFragment extends Fragment {


	private RecyclerView recyclerView;
	private ShowsAdapter adapter;
	/**
	 * Final and shared with the adapter, so loads refill it in place; both worker writes and
	 * UI-thread writes lock on it.
	 */
	private final List<Object> items = new ArrayList<>();


	private void loadHistory() {

		// The cast requires the DAO to return an ArrayList.
		ArrayList<ShowData> newItems = (ArrayList<ShowData>) ShowDatabase.getInstance(getContext()).showDao().getByType("his");
		// The first read and a refresh run on two worker threads: one lock keeps one copy of the rows.
		synchronized (items) {
			items.clear();
			items.addAll(newItems);
		}

		if (getActivity() != null) {
			// The adapter is attached only after the first read, on the UI thread.
			getActivity().runOnUiThread(HistoryFragment.this::setupAdapter);
		}
	}

	private void setupAdapter() {
		// Ads are inserted into the filled list before the adapter is attached.
		AdManager.addNativeAdToRecyclerView(getContext(),
				items, adapter, 3);
		recyclerView.setAdapter(adapter);
	}


	/**
	 * Runs on the UI thread after checkHistoryUpdated has refilled items; the ads are inserted
	 * again before a full redraw.
	 */
	private void updateHistoryList() {


		AdManager.addNativeAdToRecyclerView(getContext(),
				items, adapter, 3);

		adapter.notifyDataSetChanged();


	}



	/**
	 * Set by a long press and read by removeCurrentItem.
	 */
	private ShowData selectedShow;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getContext() != null) {
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
					AppHelper.getScreenDimension(getContext(), 156.0F, newConfig.orientation)));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_history, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history, container, false);
	}

	/**
	 * Deletes all "his" rows when the positive button is pressed, then rereads them on a worker
	 * thread.
	 */
	private void onClearHistoryConfirmed(DialogInterface dialogInterface, int i) {

		ShowDatabase.getInstance(getContext()).showDao().deleteAll("his");

		refreshHistory();
	}

	private void showClearHistoryDialog() {
		if (getActivity() == null || getContext() == null) {
			return;
		}
		if (getActivity() == null || !isAdded()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());


		// A null listener on the negative button just dismisses the dialog.
		builder.setTitle(R.string.clear_history).setMessage(R.string.clear_history_description).setPositiveButton(R.string.action_clear, this::onClearHistoryConfirmed).setNegativeButton(R.string.action_no, null).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_settings) {

			NavigationHelper.openSmartSearch(getContext());

		} else if (item.getItemId() == R.id.action_delete) {
			showClearHistoryDialog();
		}

		return true;
	}





	/**
	 * Non-null only between onResume and onPause.
	 */
	private static HistoryFragment instance;
	/**
	 * Runs on a worker thread started by refreshHistory. The adapter's rows and the database rows
	 * are both serialized with ShowData.toJsonArray and compared as strings. For example, if the
	 * adapter shows A,B and the database holds A,B,C, the strings differ and the list is replaced.
	 * Equal strings or an empty new string leave the list alone.
	 */
	private void checkHistoryUpdated() {
		if (getContext() != null) {

			adapter.showAll();

			ArrayList<ShowData> currentData;

			if (adapter != null) {
				currentData = new ArrayList<>(adapter.getShows());
			}
			else {
				currentData = null;
			}


			ArrayList<ShowData> newItems = (ArrayList<ShowData>) ShowDatabase.getInstance(getContext()).showDao().getByType("his");


			String currentDataStr;
			String newItemsStr;
			if (currentData == null) {
				currentDataStr = null;
			}
			else {
				currentDataStr = ShowData.toJsonArray(currentData);
			}

			newItemsStr = ShowData.toJsonArray(newItems);

			boolean update = !StringUtils.isEmpty(newItemsStr) && !newItemsStr.equals(currentDataStr);


			AppLog.info("Mira_test: history Updated: %s", update);

			if (update) {

				if (getActivity() != null) {
					// The list change and redraw are posted to the UI thread, under the same lock
					// as loadHistory.
					getActivity().runOnUiThread(() -> {
						synchronized (items) {
							items.clear();
							items.addAll(newItems);
						}
						updateHistoryList();
					});
				}


			}
		}
	}
	public void removeCurrentItem() {
		//remove selected item
		AppLog.info("Mira_test: removeItemFromListView:");

		// indexOf locates the long-pressed show through equals, and the row is removed with an
		// item animation rather than a full redraw.
		int index = items.indexOf(selectedShow);


		items.remove(index);
		adapter.notifyItemRemoved(index);
	}

	public void refreshHistory() {
		AppLog.info("Mira_test: updateListView:");

		// Returns at once; the database read and comparison run on a new thread.
		new Thread(HistoryFragment.this::checkHistoryUpdated).start();
	}

	public static HistoryFragment getInstance() {
		return instance;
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
			// Published only while resumed, and every resume rechecks the stored history.
			instance = this;
			HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(R.string.history));
			refreshHistory();
		}
	}


	@Override
	public void onStop() {

		RequestManager.getInstance(getContext()).cancelRequest(SearchShows.getClassName());


		super.onStop();

	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Context context = getContext();

		if (context == null || getActivity() == null) {
			return;
		}

		setHasOptionsMenu(true);

		AdManager.setupInterstitial(getContext());

		recyclerView = view.findViewById(R.id.recycler_view);


		recyclerView.setLayoutManager(new GridLayoutManager(context,
				AppHelper.getScreenDimension(context, 156.0F, MyApplication.orientation)));


		adapter = new ShowsAdapter(context, items, R.layout.list_item_show, R.layout.list_item_show_hor,R.layout.item_native_ad,R.layout.item_banner_ad, new ShowsAdapter.ItemClickListener() {
			@Override
			public void onItemLongPress(Object item) {
				ShowData showData = (ShowData) item;
				selectedShow = showData;


				SheetLauncher.showHistorySheet(getContext(), showData, HistoryFragment.this.requireActivity().getSupportFragmentManager());


			}

			@Override
			public void onItemClick(Object item) {
				ShowData showData = (ShowData) item;

				ShowData updateShowData = ShowData.copyOf(showData);
				NavigationHelper.openShowDetail(getContext(), updateShowData);
			}

		});


		// The first database read runs off the main thread; setupAdapter is posted back when it
		// finishes.
		new Thread(HistoryFragment.this::loadHistory).start();

	}
}
