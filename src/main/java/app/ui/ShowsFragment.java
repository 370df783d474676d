/*
 * Lists shows in one of two modes chosen from the arguments: pages of shows under a parent show by
 * default, or the stored favourites when type is "KEY_FAVOURITE_SHOWS". In paged mode refreshShows
 * calls fetchShowsPage, whose result passes through onShowsResponse to showShows, and loadMore
 * asks for further pages. page, isLoading and lastPageReached track that progress, and a two-stage
 * WebView redirect can come in between, as in the episodes screen. In favourites mode
 * syncFavourites reads the "fav" rows on a worker thread, applies changes on the UI thread and,
 * once per sync cycle, requests the server copy. RefreshFavourite events, received between onStart
 * and onStop, trigger another read.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.event.RefreshFavourite;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import adapter.ShowsAdapter;

import app.ads.AdManager;

import app.network3.ShowsDoubleRedirectRequest;
import app.network3.ShowsPageRequest;

import app.util.AppHelper;
import app.util.FavouriteHelper;
import app.util.NavigationHelper;
import app.util.NetworkUtils;
import app.util.RegistrationState;
import app.util.RequestManager;
import app.util.SettingStore;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import app.log.AppLog;
import app.network2.FavouriteRequest;
import app.network2.LiveDoubleRedirectWebView;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import sheets.SheetLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowsFragment extends Fragment {
	/**
	 * True unless the arguments select favourites mode, and most methods branch on it.
	 */
	private boolean isPaginated = true;
	/**
	 * The current page number, starting at 1. loadMore increments it, and a failed or cancelled
	 * fetch rolls it back.
	 */
	private int page;
	/**
	 * Set when a page comes back empty; onRefresh clears it.
	 */
	private boolean lastPageReached = false;
	private RecyclerView recyclerView;
	private ShowsAdapter adapter;
	private List<Object> items;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Limits the server favourites request to once until a pull to refresh resets this flag.
	 */
	private boolean favouritesSynced = false;
	/**
	 * The parent show from "KEY_DATA"; it is read only in paged mode.
	 */
	private ShowData show;
	/**
	 * True while a loadMore page fetch is in progress, so that overlapping fetches are refused.
	 */
	private boolean isLoading = false;
	private LiveDoubleRedirectWebView webRedirect;
	ShowsDoubleRedirectRequest redirectRequest;
	private static ShowsFragment instance;

	public static ShowsFragment getInstance() {
		return instance;
	}
	/**
	 * Reads page at call time, so callers set page before calling.
	 */
	private void fetchShowsPage() {
		ShowsPageRequest showsRequest = new ShowsPageRequest(getContext(), ShowsPageRequest.getClassName());
		showsRequest.requestShowsPage(show.getId(), page,
				ShowsFragment.this::onShowsResponse);


	}

	/**
	 * Unlike the episodes screen, a JSON failure here stops the spinner and clears isLoading
	 * without sending the second request.
	 */
	private void onDoubleRedirectResult(String encodedURL, String status, String url) {
		AppLog.info("Mira_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);


		// A null webRedirect means onStop has run, so the result is dropped.
		if (webRedirect == null) {
			return;
		}


		if (status.equals("success")) {
			String okURL = "";
			try {
				JSONObject jsonObject = new JSONObject(encodedURL);
				if (!StringUtils.isEmpty(jsonObject.getString("url")))
					okURL = jsonObject.getString("url");


			} catch (JSONException e) {
				e.printStackTrace();
				swipeRefresh.setRefreshing(false);
				isLoading = false;
				return;

			}


			// The listener delivers only while this field is non-null.
			redirectRequest = new ShowsDoubleRedirectRequest(getContext(),ShowsDoubleRedirectRequest.getClassName());

			redirectRequest.requestShowsDoubleRedirect(okURL, url,
					new ShowsRedirectListener(this));


		}
		else {
			swipeRefresh.setRefreshing(false);
			isLoading = false;
		}
	}

	/**
	 * Paged mode restarts from page 1 and clears lastPageReached. Favourites mode clears
	 * favouritesSynced so the server is asked again.
	 */
	private void onRefresh() {
		if (getContext() != null) {
			if (NetworkUtils.isOnline(getContext())) {
				if (isPaginated) {
					page = 1;
					lastPageReached = false;
					refreshShows(false);
				}
				else {
					favouritesSynced = false;
					refreshShows(true);
				}
			}
			else {
				swipeRefresh.setRefreshing(false);
				isLoading = false;
				if (getActivity() != null) {
					SnackbarHelper.showSnackbar(getResources().getString(R.string.error_no_connection), getActivity(), 0);
				}
			}
		}
	}

	private void startDoubleRedirect(String encodedUrl) {
		// Removes every marker occurrence, and the remainder is used as the WebView target and
		// later as encodedURL.
		String url = encodedUrl.replace("myWebDoubleRedirect_", "");


		if (getView() == null) return;


		WebView wView = getView().findViewById(R.id.webView);


		// The spinner is turned on here because a loadMore or refresh flow may reach this point.
		swipeRefresh.setRefreshing(true);
		webRedirect = new LiveDoubleRedirectWebView(getContext(), (status, data) -> ShowsFragment.this.onDoubleRedirectResult(url, status, data), wView, url);
		webRedirect.load();


	}


	/**
	 * Both the first response and the second redirect stage arrive here.
	 */
	final void onShowsResponse(String status, String response) {



		if (getContext() == null || getActivity() == null) {
			return;
		}

		if (status.equals("success")) {
			showShows(response);

		} else {
			SnackbarHelper.showSnackbar(response, getActivity(), 0);

			// Rolls back a failed page so the next loadMore asks for it again. For example, if
			// page 3 fails, page becomes 2 and loadMore requests 3 once more; page 1 stays at 1.
			if (page > 1) {
				page = page - 1;
			}


			swipeRefresh.setRefreshing(false);
			isLoading = false;


		}

	}

	private void showShows(String response) {

		if (response.contains("myWebDoubleRedirect_")) {
			startDoubleRedirect(response);
		}
		else {

			// Only page 1 replaces the list; later pages append to it.
			if (page == 1) {
				items.clear();
			}

			ArrayList<ShowData> newItems = ShowData.fromJsonArray(response);

			if (newItems.size() > 0) {

				items.addAll(newItems);

				// Ads are inserted only once, after the first page has been added.
				if (page == 1) {
					if (getContext() != null) {
						AdManager.addNativeAdToRecyclerView(getContext(),
								items, adapter, 5);
					}

				}

			}
			else {
				// An empty page stops loadMore until a pull to refresh clears the flag.
				lastPageReached = true;
			}


			// Whether the page was empty or not, the list is redrawn and the loading state is
			// cleared.
			adapter.notifyDataSetChanged();


			swipeRefresh.setRefreshing(false);
			isLoading = false;
		}
	}

	private void setupRecyclerView(View view) {

		Context context = getContext();

		if (context == null || getActivity() == null) {
			return;
		}

		recyclerView = view.findViewById(R.id.recycler_view);


		recyclerView.setLayoutManager(new GridLayoutManager(context,
				AppHelper.getScreenDimension(context, 156.0F, MyApplication.orientation)));

		items = new ArrayList<>();
		adapter = new ShowsAdapter(context, items, R.layout.list_item_show, R.layout.list_item_show_hor,R.layout.item_native_ad,R.layout.item_banner_ad, new ShowsAdapter.ItemClickListener() {
			@Override
			public void onItemLongPress(Object item) {

				ShowData showData = (ShowData) item;

				// In paged mode the show is stamped with the parent id before it is handed to the
				// sheet.
				if (isPaginated) {
					showData.setParentId(ShowsFragment.this.show.getId());
				}

				selectedShow = showData;



				SheetLauncher.showFavoriteSheet(getContext(), showData, ShowsFragment.this.requireActivity().getSupportFragmentManager());

			}

			@Override
			public void onItemClick(Object item) {
				ShowData showData = (ShowData) item;

				if (isPaginated) {
					showData.setParentId(ShowsFragment.this.show.getId());
				}

				NavigationHelper.openShowDetail(getContext(), showData);

				// The tapped show's name is saved under the "LOG_SERIES" setting.
				SettingStore.saveSetting(getContext(), "LOG_SERIES", showData.getName());
			}
		});

		recyclerView.setAdapter(adapter);


	}

	private void setupSwipeRefresh(View view) {
		if (getContext() == null) {
			return;
		}

		swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setOnRefreshListener(this::onRefresh);

		// Configure the refreshing colors
		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_dark);

	}


	/**
	 * Only two combinations do anything. forceReconnect in favourites mode starts a sync, and no
	 * forceReconnect in paged mode fetches a page. So onViewCreated's refreshShows(false) loads
	 * nothing in favourites mode, and the first favourites read comes from onResume's
	 * refreshShows(true).
	 */
	private void refreshShows(boolean forceReconnect) {

		if (getContext() == null || getActivity() == null) {
			return;
		}

		if (forceReconnect && !isPaginated) {
			new Thread(ShowsFragment.this::syncFavourites).start();

			return;

		}


		if (!forceReconnect && isPaginated && getContext() != null && getActivity() != null) {


			HomeActivity.getInstance().setToolbarSubtitle(show.getName());

			if (!NetworkUtils.isOnline(getContext())) {
				SnackbarHelper.showSnackbar(getResources().getString(R.string.error_no_connection), getActivity(), 0);
				swipeRefresh.setRefreshing(false);
				isLoading = false;
				return;
			}




			// The spinner is turned on before the fetch. isLoading is not set here, so a loadMore
			// during the first fetch is not blocked.
			swipeRefresh.setRefreshing(true);
			fetchShowsPage();
		}

	}



	/**
	 * Runs on the UI thread and always stops the spinner, even when nothing changed.
	 */
	private void onFavouritesUpdated(boolean update, ArrayList<ShowData> newItems) {


		if (update) {
			if (newItems != null) {

				items.clear();
				items.addAll(newItems);

				AdManager.addNativeAdToRecyclerView(getContext(),
						items, adapter, 5);

				adapter.notifyDataSetChanged();

			}
		}

		swipeRefresh.setRefreshing(false);
		isLoading = false;

	}

	private void syncFavourites() {

		if (getContext() == null || getActivity() == null) {

			return;
		}

		ArrayList<ShowData> currentGaming;

		if (adapter != null) {
			// Takes a copy of the adapter's shows on the worker thread so they can be compared
			// with the database rows.
			currentGaming = new ArrayList<>(adapter.getShows());
		}
		else {
			currentGaming = null;
		}

		ArrayList<ShowData> newItems = (ArrayList<ShowData>) ShowDatabase.getInstance(getContext()).showDao().getByType("fav");

		boolean update = FavouriteHelper.hasFavouritesChanged(currentGaming, newItems);


		AppLog.info("Mira_test: ShowsFragment: favourite Updated: %s", update);
		if (getActivity() != null) {
			// The local result is posted to the UI thread before any server request is made.
			getActivity().runOnUiThread(() -> ShowsFragment.this.onFavouritesUpdated(update, newItems));
		}


		// The flag is set before the request, so later syncs from onResume or from events skip the
		// server. The request uses the category "show_fav", the same one onMessageEvent filters
		// on.
		if (!favouritesSynced) {
			favouritesSynced = true;
			if (RegistrationState.isLoginAllowed(getContext())) {
				RequestManager.getInstance(getContext()).cancelRequest(FavouriteRequest.getClassName());
				FavouriteRequest favouriteSyncRequest = new FavouriteRequest(getContext(), FavouriteRequest.getClassName());
				favouriteSyncRequest.fetch("show_fav", null);
			}
		}


	}



	/**
	 * Acts only in favourites mode and removes the row last long-pressed.
	 */
	public void removeCurrentItem() {
		//remove selected item
		if (!isPaginated) {
			AppLog.info("Mira_test: ShowsFragment: removeItemFromListView:");

			int index = items.indexOf(selectedShow);


			items.remove(index);
			adapter.notifyItemRemoved(index);


		}
	}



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
		inflater.inflate(R.menu.menu_shows, menu);
		super.onCreateOptionsMenu(menu, inflater);

		// The condition holds when the item's visibility differs from isPaginated. For example, in
		// paged mode with a hidden item, !false == true, so the item is shown; in favourites mode
		// with a visible item, it is hidden.
		if (menu.findItem(R.id.action_favorites) != null && !menu.findItem(R.id.action_favorites).isVisible() == isPaginated) {
			menu.findItem(R.id.action_favorites).setVisible(isPaginated);
		}


	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		return inflater.inflate(R.layout.fragment_shows, container, false);


	}




	@Subscribe
	public void onMessageEvent(RefreshFavourite event) {
		AppLog.info("Mira_test: ShowsFragment: RefreshFavourite:");
		// Events are handled only when the user agent is "FG", the category is "show_fav" and the
		// fragment is in favourites mode.
		if (getActivity() == null || getContext() == null || !MyApplication.userAgent.equals("FG") || event == null || StringUtils.isEmpty(event.getCategory()) || !event.getCategory().equals("show_fav") || isPaginated) {
			return;
		}

		if (event.isError()) {
			if (getContext() == null) {
				return;
			}

			if (getActivity() == null || !isAdded()) {
				return;
			}

			// The error toast depends on connectivity: a sync error when online, a connection
			// error when offline.
			if (NetworkUtils.isOnline(getContext())) {
				Toast.makeText(getContext(), getResources().getString(R.string.error_syncing_favourites), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getContext(), getResources().getString(R.string.error_no_connection), Toast.LENGTH_SHORT).show();

			}
		} else {
			if (event.isNewData()) {
				// New data starts another local read; favouritesSynced is already true, so no
				// second server request follows.
				refreshShows(true);
			}


		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		if (item.getItemId() == R.id.action_settings) {


			NavigationHelper.openSmartSearch(getContext());

		} else if (item.getItemId() == R.id.action_favorites) {


			NavigationHelper.openShowFavourites(getContext());

		}else if (item.getItemId() == R.id.action_tag) {


			NavigationHelper.openSettings(getContext());

		}


		return true;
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
			instance = this;
			// Favourites mode rereads the database on every resume, while paged mode loads only
			// from onViewCreated and refresh.
			if (!isPaginated) {
				HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(R.string.lastly_favorites));
				refreshShows(true);
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so events are received only while the
		// fragment is started.
		EventBus.getDefault().register(this);
	}


	@Override
	public void onStop() {
		if (swipeRefresh != null) {

			// The spinner is stopped here because the requests are about to be cancelled.
			swipeRefresh.setRefreshing(false);

		}

		RequestManager.getInstance(getContext()).cancelRequest(ShowsPageRequest.getClassName());
		RequestManager.getInstance(getContext()).cancelRequest(ShowsDoubleRedirectRequest.getClassName());
		// A cancelled next page is asked for again by the next loadMore.
		if (isLoading) {
			page--;
			isLoading = false;
		}

		// Nulling the holder makes a late first-stage redirect result return early.
		if (webRedirect != null) {
			webRedirect = null;
		}
		EventBus.getDefault().unregister(this);
		super.onStop();

	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getContext() == null) {
			return;
		}

		setHasOptionsMenu(true);

		AdManager.setupInterstitial(getContext());


		Bundle bundle = getArguments();

		if (bundle != null) {

			if (!StringUtils.isEmpty(bundle.getString("type"))) {
				// Any type other than "KEY_FAVOURITE_SHOWS", or no type at all, keeps paged mode
				// and reads the parent show from "KEY_DATA".
				switch (bundle.getString("type")) {
                case "KEY_FAVOURITE_SHOWS":
					isPaginated = false;
                    break;
				default:
				    if (!StringUtils.isEmpty(bundle.getString("KEY_DATA"))) {
                        show = ShowData.fromJson(bundle.getString("KEY_DATA"));
                    }
                    break;
            }
			}
			else {
				if (!StringUtils.isEmpty(bundle.getString("KEY_DATA"))) {
					show = ShowData.fromJson(bundle.getString("KEY_DATA"));
				}
			}

		}

		// page is reset before setup so the first fetch asks for page 1.
		page = 1;

		setupRecyclerView(view);

		setupSwipeRefresh(view);

		refreshShows(false);
	}

	/**
	 * Called from outside the fragment. It fetches the next page only in paged mode, when no page
	 * fetch is running and the last page has not been reached. For example, after page 2 has
	 * loaded it requests page 3 and keeps isLoading set until a response or redirect result clears
	 * it.
	 */
	public void loadMore() {
		if (isPaginated) {

			if (!isLoading) {
				if (!lastPageReached) {
					isLoading = true;

					swipeRefresh.setRefreshing(true);


					page = page + 1;


					AppLog.info("Mira_test: ShowsFragment: loadMore: page: %s", page);


					fetchShowsPage();
				}

			}
		}
	}
}

/**
 * Feeds the second redirect request's result into the fragment's onShowsResponse path.
 */
class ShowsRedirectListener implements ShowsDoubleRedirectRequest.ShowsDoubleRedirectCallback {
    final ShowsFragment fragment;
    ShowsRedirectListener(ShowsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onResult(String status, String data) {
        AppLog.info("Mira_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        // A null redirectRequest means no second stage was started by the fragment, so the result
        // is ignored.
        if (fragment.redirectRequest == null) {
            return;
        }

        fragment.onShowsResponse(status, data);
    }
}
