/*
 * Shows the episode list of one show, which arrives as JSON under "KEY_DATA" in the fragment
 * arguments, with pull to refresh, a favourite toggle in the menu and native ads added to the
 * list. onViewCreated builds the grid and refresh control, then loadEpisodes sends an episodes
 * request whose result reaches onEpisodesResponse. If the body carries the "myWebDoubleRedirect_"
 * marker, showEpisodes starts a two-stage redirect instead: a WebView load, then a second request
 * whose result comes back into onEpisodesResponse through EpisodesRedirectListener. The swipe
 * spinner doubles as the in-progress flag, since onStop records it so that onResume can restart a
 * load that was cancelled.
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.event.ToastMessage;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import adapter.ShowsAdapter;

import app.ads.AdManager;

import app.network3.ShowEpisodesDoubleRedirectRequest;
import app.network3.ShowEpisodesRequest;

import app.util.AppHelper;
import app.util.FavouriteHelper;
import app.util.NetworkUtils;
import app.util.RequestManager;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import app.log.AppLog;
import app.network2.LiveDoubleRedirectWebView;

import org.greenrobot.eventbus.EventBus;

import sheets.SheetLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodesFragment extends Fragment {


	private RecyclerView recyclerView;
	private ShowsAdapter adapter;
	private List<Object> items;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Parsed again on every loadEpisodes call; updateFavouriteIcon and onOptionsItemSelected read
	 * its id, so they rely on a load having set it first.
	 */
	private ShowData show;
	/**
	 * Non-null while a redirect WebView is active; onStop clears it, so a first-stage result that
	 * arrives later is dropped by onDoubleRedirectResult.
	 */
	private LiveDoubleRedirectWebView webRedirect;
	/**
	 * Package-private so EpisodesRedirectListener can check it before handing a second-stage
	 * result back.
	 */
	ShowEpisodesDoubleRedirectRequest redirectRequest;
	/**
	 * Kept from onCreateOptionsMenu so onResume can also update the favourite icon; it stays null
	 * until the menu has been created.
	 */
	Menu menu;
	private boolean reloadOnResume;


	/**
	 * Sets the toolbar subtitle before the connectivity check, so the show name appears even when
	 * offline.
	 */
	private void loadEpisodes() {


		if (getContext() == null || getActivity() == null) {
			return;
		}

		if (getArguments() == null) {
			return;
		}

		show = ShowData.fromJson(getArguments().getString("KEY_DATA"));

		HomeActivity.getInstance().setToolbarSubtitle(show.getName());


		// When offline, the user gets a snackbar, the spinner is stopped and no request is sent.
		if (!NetworkUtils.isOnline(getContext())) {
			SnackbarHelper.showSnackbar(getResources().getString(R.string.error_no_connection), getActivity(), 0);
			swipeRefresh.setRefreshing(false);
			return;
		}



		swipeRefresh.setRefreshing(true);
		// The request is tagged with its class name, the same tag onStop passes to
		// RequestManager.cancelRequest.
		ShowEpisodesRequest episodesRequest = new ShowEpisodesRequest(getContext(),ShowEpisodesRequest.getClassName());
		episodesRequest.requestShowEpisodes(show.getId(),
				this::onEpisodesResponse);

	}


	/**
	 * encodedURL is the string captured by startDoubleRedirect with the marker removed, and it
	 * must be JSON with a "url" key; url is the data the WebView reported. If parsing fails, okURL
	 * stays empty and the second request is still sent.
	 */
	private void onDoubleRedirectResult(String encodedURL, String status, String url) {
		AppLog.info("Mira_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);


		// A null webRedirect means onStop has run since the redirect began, so the result is
		// dropped.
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

			}

			// Replaces any earlier second-stage request; the listener reads this field to decide
			// whether to deliver.
			redirectRequest = new ShowEpisodesDoubleRedirectRequest(getContext(),ShowEpisodesDoubleRedirectRequest.getClassName());

			redirectRequest.requestShowEpisodesDoubleRedirect(okURL, url,
					new EpisodesRedirectListener(this));

		} else {
			swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Checks connectivity itself so that it can stop the pull spinner at once; loadEpisodes
	 * repeats the check.
	 */
	private void onRefresh() {
		if (getContext() != null && NetworkUtils.isOnline(getContext())) {

			loadEpisodes();
		}
		else {
			swipeRefresh.setRefreshing(false);
			if (getActivity() != null) {
				SnackbarHelper.showSnackbar(getResources().getString(R.string.error_no_connection), getActivity(), 0);
			}
		}
	}

	private void startDoubleRedirect(String encodedUrl) {
		// String.replace removes every occurrence of the marker, so "myWebDoubleRedirect_{...}"
		// becomes "{...}". That remainder is both loaded by the WebView and parsed later as
		// encodedURL.
		String url = encodedUrl.replace("myWebDoubleRedirect_", "");


		if (getView() == null) return;



		WebView wView = getView().findViewById(R.id.webView);

		webRedirect = new LiveDoubleRedirectWebView(getContext(), (status, data) -> EpisodesFragment.this.onDoubleRedirectResult(url, status, data), wView, url);
		webRedirect.load();


	}


	/**
	 * Package-private and final because both the first response and the second redirect stage land
	 * here. On failure the response text itself is shown as the snackbar message.
	 */
	final void onEpisodesResponse(String status, String response) {
		if (getContext() == null || getActivity() == null) {
			return;
		}

		if (status.equals("success")) {

			showEpisodes(response);

		} else {
			SnackbarHelper.showSnackbar(response, getActivity(), 0);


			swipeRefresh.setRefreshing(false);
		}

	}

	private void showEpisodes(String response) {

		// A response that contains the marker anywhere, including one from the second stage,
		// starts a new redirect instead of filling the list.
		if (response.contains("myWebDoubleRedirect_")) {
			startDoubleRedirect(response);
		}
		else {
			// The list is cleared and refilled in place because the adapter holds this same list
			// object.
			items.clear();
			items.addAll(ShowData.fromJsonArray(response));

			AdManager.addNativeAdToRecyclerView(getContext(),
					items, adapter, 5);


			swipeRefresh.setRefreshing(false);


			// The adapter gets the parent show before the full redraw.
			adapter.setSelectedShow(show);
			adapter.notifyDataSetChanged();

		}
	}


	/**
	 * Reads the database on the calling thread and does nothing until the menu exists.
	 */
	private void updateFavouriteIcon() {


		if (menu == null) return;


		// Favourite state is looked up in the "fav" list by show id.
		if (ShowDatabase.getInstance(getContext()).showDao().exists("fav", show.getId())) {

			menu.findItem(R.id.action_favorites).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_yes, null));

		} else {

			menu.findItem(R.id.action_favorites).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_no, null));

		}



	}

	private void setupRecyclerView(View view) {

		Context context = getContext();

		if (context == null || getActivity() == null) {
			return;
		}

		recyclerView = view.findViewById(R.id.recycler_view);


		// The column count comes from AppHelper with the stored app orientation;
		// onConfigurationChanged recomputes it with the new orientation.
		recyclerView.setLayoutManager(new GridLayoutManager(context,
				AppHelper.getScreenDimension(context, 156.0F, MyApplication.orientation)));


		items = new ArrayList<>();
		adapter = new ShowsAdapter(context, items, R.layout.list_item_show, R.layout.list_item_show_hor,R.layout.item_native_ad,R.layout.item_banner_ad, new ShowsAdapter.ItemClickListener() {



			@Override
			public void onItemLongPress(Object item) {

				SheetLauncher.showShowSheet(getContext(), (ShowData) item, EpisodesFragment.this.requireActivity().getSupportFragmentManager());
			}

			@Override
			public void onItemClick(Object item) {

				// A tapped episode is combined with the parent show and typed "his" before the
				// servers sheet opens.
				ShowData episodeData = ShowData.forEpisode((ShowData) item, show);


				AppLog.info("Mira_test: Mira_test: Mira_test: Mira_test id = %s", episodeData.id);

				AppLog.info("Mira_test: Mira_test: Mira_test: Mira_test agent = %s", episodeData.agent);
				AppLog.info("Mira_test: Mira_test: Mira_test: Mira_test backup = %s", episodeData.backup);
				episodeData.setType("his");

				SheetLauncher.showServersSheet(episodeData, EpisodesFragment.this.requireActivity().getSupportFragmentManager());


			}
		});

		recyclerView.setAdapter(adapter);


	}

	/**
	 * Must run before loadEpisodes, which uses swipeRefresh; onViewCreated calls them in that
	 * order.
	 */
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getContext() != null) {
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
					AppHelper.getScreenDimension(getContext(), 156.0F, newConfig.orientation)));
		}

	}


	/**
	 * Stores the menu first so updateFavouriteIcon can set the icon to match the database.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_episodes, menu);
		super.onCreateOptionsMenu(menu, inflater);

		this.menu = menu;

		updateFavouriteIcon();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		return inflater.inflate(R.layout.fragment_episodes, container, false);


	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The icon is flipped before the stored list changes. When there are already
		// FavouriteHelper.limit favourites, a toast event is posted and nothing is stored.
		// Every item returns true, so no selection from this menu reaches the activity.
		if (item.getItemId() == R.id.action_favorites && getContext()!=null) {

			boolean dbContains;


			dbContains = ShowDatabase.getInstance(getContext()).showDao().exists("fav", show.getId());


			if (dbContains) {
				item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_no, null));
			} else {

				// The favourite-count limit applies only when adding. Removing an existing
				// favourite always goes through.
				if (ShowDatabase.getInstance(getContext()).showDao().count("fav") >= FavouriteHelper.limit) {

					EventBus.getDefault().post(new ToastMessage(getContext().getResources().getString(R.string.lastly_favorites_over_limitation)));

					return true;

				}

				item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_yes, null));
			}



			// dbContains is the state read before the tap, so the helper is told whether the show
			// was already a favourite.
			FavouriteHelper.updateShowFavourite(dbContains, show, getContext());
		}


		return true;
	}


	@Override
	public void onResume() {
		super.onResume();

		// Redraws rows that may have changed while the fragment was not visible.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Restart a load that onStop cancelled while it was still in progress
		if (reloadOnResume) {
			reloadOnResume = false;
			loadEpisodes();
		}

		updateFavouriteIcon();
	}


	@Override
	public void onStop() {

		// The spinner state is read before the requests are cancelled, so a load still in flight
		// is remembered for onResume.
		reloadOnResume = swipeRefresh != null && swipeRefresh.isRefreshing();
		RequestManager.getInstance(getContext()).cancelRequest(ShowEpisodesRequest.getClassName());
		RequestManager.getInstance(getContext()).cancelRequest(ShowEpisodesDoubleRedirectRequest.getClassName());


		if (webRedirect != null) {
			// Nulling the WebView holder makes a late first-stage redirect result return early.
			webRedirect = null;
		}
		super.onStop();

	}


	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getContext() == null) {
			return;
		}


		// Ads, grid and refresh control are set up before loadEpisodes, which needs the adapter
		// and swipeRefresh.
		setHasOptionsMenu(true);

		AdManager.setupInterstitial(getContext());

		setupRecyclerView(view);
		setupSwipeRefresh(view);
		reloadOnResume = false;
		loadEpisodes();
	}
}

/**
 * Feeds the second redirect request's result into the fragment's onEpisodesResponse path.
 */
class EpisodesRedirectListener implements ShowEpisodesDoubleRedirectRequest.ShowEpisodesDoubleRedirectCallback {
    final EpisodesFragment fragment;
    EpisodesRedirectListener(EpisodesFragment owner) {
        fragment = owner;
    }

    @Override
    public void onResult(String status, String data) {
        AppLog.info("Mira_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        // A null redirectRequest means no second stage was started by the fragment, so the result
        // is ignored.
        if (fragment.redirectRequest == null) {
            return;
        }

        fragment.onEpisodesResponse(status, data);
    }
}
