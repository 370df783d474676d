/*
 * Robolectric tests of ShowDao against the app's ShowDatabase, where rows are keyed by type plus
 * show id, listed newest first and removed one at a time or by type. The second test stores a
 * watched episode as a history row. It then checks the ShowData helpers that find that row again,
 * lead back to its show and build the player's data from a link merged with it.
 */
package com.telnetia.app.shows.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowDaoTest {
    private final ShowDao dao = ShowDatabase.getInstance(RuntimeEnvironment.getApplication()).showDao();

    @Before
    public void empty() {
        dao.removeAll();
    }

    private static ShowData show(String id, String name, String type) {
        // The JSON is built by string concatenation, so the id and name must not contain quotes;
        // the name fills both the name and the title fields.
        ShowData show = ShowData.fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"title\":\"" + name + "\"}");
        show.setType(type);
        return show;
    }

    @Test
    public void rowsAreKeptPerTypeAndIdNewestFirst() {
        dao.insert(show("sh1", "Desert Tales", "fav"));
        dao.insert(show("sh2", "City Lights", "fav"));
        // The same id under another type makes a separate row, which later survives the deletion
        // of the fav row for sh1.
        dao.insert(show("sh1", "Desert Tales", "his"));
        // the same show again replaces its row and moves to the top
        dao.insert(show("sh1", "Desert Tales", "fav"));

        List<ShowData> favourites = dao.getByType("fav");
        // There were three fav inserts but only two rows remain, because the repeated sh1 replaced
        // its earlier row and, as the newest, now sorts first.
        assertEquals(2, dao.count("fav"));
        assertEquals("sh1", favourites.get(0).getId());
        assertEquals("sh2", favourites.get(1).getId());
        assertTrue(dao.exists("his", "sh1"));
        assertFalse(dao.exists("his", "sh2"));

        dao.delete("fav", "sh1");
        assertFalse(dao.exists("fav", "sh1"));
        assertTrue(dao.exists("his", "sh1"));

        dao.deleteAll("his");
        assertEquals(0, dao.count("his"));
        assertEquals(1, dao.count("fav"));
    }

    @Test
    public void aWatchedEpisodeIsFoundAgainAndLeadsBackToItsShow() {
        ShowData show = show("sh1", "Desert Tales", null);
        ShowData episode = ShowData.fromJson("{\"id\":\"sh1_e1\",\"name\":\"Desert Tales 1\",\"title\":\"Episode 1\"}");
        ShowData watched = ShowData.forEpisode(episode, show);
        watched.setType("his");
        dao.insert(watched);

        // the episodes grid looks the row up by the episode merged with its show
        assertTrue(dao.exists("his", ShowData.merge(episode, show).getId()));
        // The stored title is the episode's name, Desert Tales 1, and not its own title field,
        // Episode 1.
        assertEquals("Desert Tales 1", dao.getByType("his").get(0).getTitle());
        // a history entry opens the episodes of its show
        assertEquals("sh1", ShowData.copyOf(dao.getByType("his").get(0)).getId());
        // the player gets the link's stream under the episode's name and its show as topic
        ShowData link = ShowData.fromJson("{\"id\":\"l1\",\"name\":\"Server 1\",\"url\":\"u\",\"agent\":\"mp4\"}");
        assertEquals("Desert Tales 1", ShowData.toPlayerData(ShowData.merge(link, watched)).getName());
        assertEquals("sh1", ShowData.toPlayerData(ShowData.merge(link, watched)).getIdTopic());
    }
}
