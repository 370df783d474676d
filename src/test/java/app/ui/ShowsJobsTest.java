/*
 * Tests the shows section of HomeActivity end to end against a local ApiServer. Setup registers a
 * code, activates through StartActivity and opens HomeActivity on the shows tab. Each test then
 * taps through topics, shows, episodes, favourites, history and search. Helpers read the fragment
 * in main_content and the titles in its ShowsAdapter, and idle() runs the looper and forces a
 * layout so rows exist to tap. Every opened activity is kept in screens and destroyed after each
 * test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.Launcher;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.activities.StartActivity;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adapter.ShowsAdapter;
import app.util.NavigationHelper;
import stubs.server.ApiServer;

/** Home → shows against the stand-in server, after activating with a code the stand-in issued. */
@RunWith(RobolectricTestRunner.class)
public class ShowsJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private HomeActivity home;
    /**
     * Every controller opened through open(). stop() pauses, stops and destroys each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void activateAndOpenShows() throws Exception {
        server = ApiServer.start(0);
        // The code must come from the same server the settings are later pointed at, so that
        // activation can accept it.
        String code = Launcher.registerCode(server.baseUrl(), "shows@example.com");
        // StartActivity starts a second activity, the one holding the activation fields. next()
        // opens it from the intent StartActivity recorded.
        Activity intro = next(open(Robolectric.buildActivity(StartActivity.class)));
        Launcher.pointSettingsAt(context, server.baseUrl()); // after the first start, which drops stored settings
        View terms = intro.findViewById(R.id.termsCheckBox);
        // The terms checkbox appears only on some starts. When it is present it is ticked, and the
        // NEXT button, which has no id, is found by its text.
        if (terms != null) {
            terms.performClick();
            Launcher.find(intro.getWindow().getDecorView(), "NEXT").performClick();
        }
        intro.findViewById(R.id.textHeader).performClick();
        ((TextView) intro.findViewById(R.id.activationCodeField)).setText(code);
        intro.findViewById(R.id.activateWithCode).performClick();
        Launcher.idle(intro);
        // Activation starts a new StartActivity. Opening it with that intent makes it start
        // HomeActivity, whose intent is taken so the tab extra can be added before opening.
        Intent toHome = shadowOf(open(Robolectric.buildActivity(StartActivity.class, shadowOf(intro).getNextStartedActivity()))).getNextStartedActivity();
        // a push with tab "shows" opens the shows section, as the drawer's shows item does
        home = open(Robolectric.buildActivity(HomeActivity.class, toHome.putExtra("tab", "shows")));
        // Lets the shows fragment load its topics from the server and lay them out.
        idle();
    }

    @After
    public void stop() {
        // started screens would stay subscribed to the EventBus and answer the next test's events
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Waits for the activity's requests, then opens whatever activity it started. If none was
     * started, next is null and this throws a NullPointerException.
     */
    private Activity next(Activity activity) throws Exception {
        Launcher.idle(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
    }

    private void idle() throws InterruptedException {
        // Thirty rounds of about 30 ms each let background threads answer while the main looper
        // drains. The forced 720 by 1280 measure and layout make the RecyclerView bind rows, so
        // findViewHolderForAdapterPosition finds them.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            View root = home.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, 1 << 30), View.MeasureSpec.makeMeasureSpec(1280, 1 << 30));
            root.layout(0, 0, 720, 1280);
            Thread.sleep(30);
        }
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private void tapSheetRow(int row) throws InterruptedException {
        // The options sheet is found by its tag, so a long press on a show must have opened it
        // first.
        home.getSupportFragmentManager().findFragmentByTag("sheets.FavoriteSheet").getView().findViewById(row).performClick();
        idle();
    }

    private RecyclerView grid() {
        View view = screen().getView();
        RecyclerView grid = view.findViewById(R.id.recycler_view);
        // Falls back to a second id, since show screens use either recycler_view or RecyclerView.
        return grid != null ? grid : view.findViewById(R.id.RecyclerView);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's data rather than from the views, so rows outside the
        // laid-out area still count.
        for (ShowData show : ((ShowsAdapter) grid().getAdapter()).getShows()) titles.add(show.getTitle());
        return titles;
    }

    private void tap(String title, boolean longPress) throws InterruptedException {
        // indexOf gives -1 for a missing title, and the holder lookup then yields null and throws.
        // The row must also fall within the 1280-pixel layout.
        int position = titles().indexOf(title);
        View row = grid().findViewHolderForAdapterPosition(position).itemView;
        if (longPress) row.performLongClick(); else row.performClick();
        idle();
    }

    private static SearchView searchView(View view) {
        // Depth-first: children are searched before the view itself, and the first SearchView
        // found in child order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof SearchView ? (SearchView) view : null;
    }

    @Test
    public void aTopicOpensItsShowsPageByPageAndAShowItsEpisodes() throws Exception {
        assertTrue(screen() instanceof ShowListFragment);
        // The first screen is a ShowListFragment listing the topics the server returns.
        assertEquals(List.of("Series", "Documentaries"), titles());
        tap("Series", false);
        assertTrue(screen() instanceof ShowsFragment);
        // A topic tap replaces the fragment with a ShowsFragment listing that topic's shows.
        assertEquals(List.of("Desert Tales", "City Lights", "Ocean Deep"), titles());
        tap("Desert Tales", false);
        assertTrue(screen() instanceof EpisodesFragment);
        assertEquals(List.of("Episode 1", "Episode 2"), titles());
    }

    @Test
    public void aPlayedEpisodeOpensThePlayerAndIsListedInTheHistory() throws Exception {
        tap("Series", false);
        tap("Desert Tales", false);
        tap("Episode 1", false);
        // Playing an episode starts LiveActivity rather than a fragment. The LIVE_MODEL extra
        // carries the episode's media URL.
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("LIVE_MODEL").contains("clip.mp4"));
        NavigationHelper.openSettings(home);
        idle();
        // After openSettings, main_content must hold HistoryFragment. The played episode is listed
        // as the show title followed by its episode number.
        assertTrue(screen() instanceof HistoryFragment);
        assertEquals(List.of("Desert Tales 1"), titles());
    }

    @Test
    public void aShowAddedFromItsSheetIsListedInTheFavouritesAndRemovedAgain() throws Exception {
        tap("Series", false);
        tap("City Lights", true);
        tapSheetRow(R.id.favorite);
        // Checks the stored row under the "fav" list directly in the database before the list
        // screen is opened.
        assertTrue(ShowDatabase.getInstance(context).showDao().exists("fav", "sh2"));
        NavigationHelper.openShowFavourites(home);
        idle();
        assertEquals(List.of("City Lights"), titles());
        tap("City Lights", true);
        tapSheetRow(R.id.favorite);
        // Removing the show from within the favourites list empties that same list without
        // reopening the screen.
        assertEquals(List.of(), titles());
    }

    @Test
    public void aSearchWordFindsOnlyItsShowsAndAnUnknownWordShowsNone() throws Exception {
        NavigationHelper.openSmartSearch(home);
        idle();
        SearchView search = searchView(home.getWindow().getDecorView());
        search.setQuery("Lights", true);
        // Advances the looper clock by 500 ms so query work posted with a delay runs, then idle()
        // lets the results load.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        assertEquals(List.of("City Lights"), titles());
        search.setQuery("nothing", true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        assertEquals(List.of(), titles());
        // An empty result shows the text_no_shows string in the screen's message view.
        assertEquals(home.getString(R.string.text_no_shows), ((TextView) screen().getView().findViewById(R.id.message)).getText().toString());
    }
}
