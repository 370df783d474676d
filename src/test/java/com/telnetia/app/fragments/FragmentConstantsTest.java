/*
 * Drives the tv tab of Home against a local ApiServer: the topic list, picking a topic, opening a
 * channel, favourites from the options sheet, playlist activation, search through the server, and
 * reordering favourites. openTv resets the database, points the settings at the server, activates
 * the app and opens Home on the tv tab, then waits for four topics and the channel "News One".
 * openHome re-reads the topics and channels fields, so they always hold the lists of the current
 * Home. waitFor pairs Wait.until with a forced layout, because Robolectric lays out nothing itself
 * and only laid-out rows have view holders.
 */
package com.telnetia.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.Launcher;
import com.telnetia.app.FgActivation;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.Wait;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.activities.LiveActivityTest;
import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.models.data.LiveModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapters.MixedAdapter;
import app.dialogs.LiveOptionsDialog;
import app.util.FavouriteHelper;
import app.util.PrefsStore;
import stubs.server.ApiServer;

/** Home → tv: topics and channels of the stand-in, a topic pick, a channel tap, favourites, search. */
@RunWith(RobolectricTestRunner.class)
public class FragmentConstantsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView topics;
    /**
     * Both lists are looked up again each time openHome runs; openM3uHome replaces them with the
     * new Home's lists.
     */
    private RecyclerView channels;

    @Before
    public void openTv() {
        server = ApiServer.start(0);
        LiveDatabase.getInstance(context).liveDao().removeAll();
        LiveDatabase.getInstance(context).topicDao().removeAll();
        Launcher.pointSettingsAt(context, server.baseUrl());
        MyApplication.userAgent = "";
        FgActivation.activate(context);
        openHome();
        // Four topics and "News One" match the data the ApiServer serves.
        waitFor(() -> topics.getAdapter().getItemCount() == 4 && names().contains("News One"));
    }

    private void openHome() {
        // The "tab" extra set to "tv" opens Home on its tv tab.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "tv")).setup();
        home = controller.get();
        View view = home.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        topics = view.findViewById(R.id.topics_recycler_view);
        channels = view.findViewById(R.id.recycler_view);
    }

    /** Home again, activated with the stand-in's playlist URL as the activation screen stores it; Home loads the list. */
    private void openM3uHome() {
        // The first Home is destroyed before reopening, so only one Home is live.
        controller.pause().stop().destroy();
        PrefsStore.saveActivatedType(context, "M3uUrl");
        PrefsStore.saveXtreamSettings(context, new XtreamModel(server.baseUrl() + "live/playlist.m3u", "kai", true, true));
        MyApplication.userAgent = "M3uUrl";
        openHome();
        waitFor(() -> names().contains("News One"));
    }

    /** The options sheet of the first channel in the list. */
    private LiveOptionsDialog sheet() {
        // A long click on the first row opens its options sheet; idling commits the dialog so it
        // can be found by its class-name tag.
        channels.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        return (LiveOptionsDialog) home.getSupportFragmentManager().findFragmentByTag(LiveOptionsDialog.class.getName());
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private void waitFor(BooleanSupplier done) {
        Wait.until(done);
        layout();
    }

    /**
     * Measures both lists at exactly 1080 × 1920 and lays them out at that size, so their rows get
     * view holders.
     */
    private void layout() {
        for (RecyclerView list : new RecyclerView[]{topics, channels}) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
    }

    /**
     * Returns an empty list while the adapter is unset, so waitFor conditions can be polled before
     * data arrives. Only bound rows are counted, so a row with no holder is skipped.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        if (channels.getAdapter() == null) return names;
        layout();
        for (int i = 0; i < channels.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = channels.findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.textView);
            if (text != null) names.add(text.getText().toString());
        }
        return names;
    }

    @Test
    public void theFirstTopicIsSelectedAndItsChannelsAreListed() {
        // The first topic, ar_1, is stored as the selected tv topic.
        assertEquals("ar_1", PrefsStore.getTopic(context, "tv").getIdTopic());
        assertTrue(names().containsAll(List.of("News One", "News Two", "News Advanced", "Sport Three")));
        assertTrue(!names().contains("Movies One"));
    }

    @Test
    public void pickingATopicKeepsItAndListsItsChannels() {
        // The row at position 2 is topic ar_2, as the assertion below confirms.
        topics.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> names().contains("Movies One"));
        assertEquals("ar_2", PrefsStore.getTopic(context, "tv").getIdTopic());
        assertTrue(!names().contains("News One"));
    }

    @Test
    public void aTapOpensTheChannelInLiveActivity() {
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The started intent carries the channel as JSON in LIVE_MODEL, holding the selected
        // topic.
        assertEquals("ar_1", LiveModel.fromJson(live.getStringExtra("LIVE_MODEL")).getIdTopic());
    }

    @Test
    public void theOptionsSheetAddsAndRemovesAFavourite() {
        // The id of the first ar_1 tv channel in the database, which the test takes to be the
        // first row shown.
        String id = LiveDatabase.getInstance(context).liveDao().searchByTypeAndTopic("tv", "ar_1").get(0).getIdLive();
        // Round 0 adds the favourite and round 1 removes it; each round opens a new sheet, and
        // added is a fresh final copy for the lambda.
        for (int round = 0; round < 2; round++) {
            sheet().getView().findViewById(R.id.tvFavorite).performClick();
            boolean added = round == 0;
            waitFor(() -> LiveDatabase.getInstance(context).liveDao().isLiveInTopic(id, FragmentConstants.FAVOURITE_TOPIC) == added);
        }
    }

    @Test
    public void anM3uHomeOpensAPlaylistChannelThatPlaysInLiveActivity() {
        openM3uHome();
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // LiveActivity is built from the started intent so it gets the channel extras;
        // LiveActivityTest.playing reads the stream it plays.
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        Wait.until(() -> LiveActivityTest.playing(live.get()) != null);
        ShadowLooper.idleMainLooper(); // the menu and what it posts
        // The stream comes from the server's live/ path, taken from the playlist.
        assertTrue(LiveActivityTest.playing(live.get()).startsWith(server.baseUrl() + "live/"));
        live.pause().stop().destroy();
    }

    @Test
    public void aPlaylistChannelAddedToFavouritesCanBeRemovedFromItsSheet() {
        openM3uHome();
        sheet().getView().findViewById(R.id.tvFavorite).performClick();
        // Exactly one favourite exists after the first tap.
        waitFor(() -> LiveDatabase.getInstance(context).liveDao().getLivesByTopic(FragmentConstants.FAVOURITE_TOPIC).size() == 1);
        String name = LiveDatabase.getInstance(context).liveDao().getLivesByTopic(FragmentConstants.FAVOURITE_TOPIC).get(0).getName();
        // Reopening the sheet on the same channel now offers the removefavorite label.
        TextView favourite = sheet().getView().findViewById(R.id.tvFavorite);
        assertEquals(home.getString(R.string.removefavorite), favourite.getText().toString());
        favourite.performClick();
        // Checks by name because the name is the value read from the stored favourite.
        waitFor(() -> LiveDatabase.getInstance(context).liveDao().getLivesByTopic(FragmentConstants.FAVOURITE_TOPIC).stream()
                .noneMatch(channel -> name.equals(channel.getName())));
    }

    @Test
    public void theSearchAsksTheServerAndListsOnlyMatches() {
        // The search view comes from the options menu; setIconified(false) expands it, and
        // setQuery with true submits the query.
        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        search.setQuery("sport", true);
        // Advances the main looper 500 ms so delayed search work posted there runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        SearchView.SearchAutoComplete box = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // "sport" gives three suggestions, with "Sport One" first.
        waitFor(() -> box.getAdapter().getCount() == 3 && "Sport One".equals(((LiveModel) box.getAdapter().getItem(0)).getName()));
        // a one-letter word is not searched: the last results stay
        search.setQuery("s", true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> box.getAdapter().getCount() == 3);
        search.setQuery("zzz", true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A word with no matches empties the suggestions.
        waitFor(() -> box.getAdapter().getCount() == 0);
    }

    @Test
    public void theFavouritesOrderDraggedInEditModeIsSaved() {
        List<LiveModel> news = LiveDatabase.getInstance(context).liveDao().searchByTypeAndTopic("tv", "ar_1");
        FavouriteHelper.updateLiveFavourite(false, news.get(0), context);
        FavouriteHelper.updateLiveFavourite(false, news.get(1), context);
        // After the two favourites are added, the topic at position 0 lists exactly those two
        // channels.
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> names().size() == 2);
        List<String> shown = names();
        // The first click enters edit mode, moveItem swaps the first two rows, and the second
        // click leaves edit mode, which should save the new order.
        shadowOf(home).clickMenuItem(R.id.action_edit);
        ((MixedAdapter) channels.getAdapter()).moveItem(0, 1);
        shadowOf(home).clickMenuItem(R.id.action_edit);
        // The name shown second before the drag must now be the first favourite in the database.
        waitFor(() -> shown.get(1).equals(LiveDatabase.getInstance(context).liveDao().getLivesByTopic(FragmentConstants.FAVOURITE_TOPIC).get(0).getName()));
    }
}
