/*
 * Checks LiveDao queries on five rows inserted before each test: search by type and topic,
 * favourites, the highest order in a topic, and search by name. fill() empties the table and
 * inserts the rows. Channel 2 appears three times under different topics, so the tests can show
 * how one channel in several topics is handled.
 */
package com.telnetia.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnetia.app.models.data.LiveModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDaoTest {
    private LiveDao dao;

    @Before
    public void fill() {
        dao = LiveDatabase.getInstance(RuntimeEnvironment.getApplication()).liveDao();
        dao.removeAll();
        // Channel 2's first row joins two topic ids with ";", and its FAV and OTHER rows are both
        // marked favourite; channel 3 is a radio row with no order_id.
        dao.insertAll(LiveData.fromJsonArray("["
                + "{'id_live':'1','name':'News One','type':'tv','id_topic':'ar_1','order_id':2},"
                + "{'id_live':'2','name':'Sport Two','type':'tv','id_topic':'ar_1;ar_4','order_id':1},"
                + "{'id_live':'3','name':'News Radio','type':'radio','id_topic':'ar_1'},"
                + "{'id_live':'2','name':'Sport Two','type':'tv','id_topic':'FAV','is_favorite':true,'order_id':5},"
                + "{'id_live':'2','name':'Sport Two','type':'tv','id_topic':'OTHER','is_favorite':true}]"));
    }

    private static List<String> ids(List<LiveModel> lives) {
        List<String> ids = new ArrayList<>();
        for (LiveModel live : lives) ids.add(live.getIdLive());
        return ids;
    }

    @Test
    public void byTopicMatchesTypeAndAnyOfTheJoinedTopicIds() {
        // The result order 1, 2 is what the assertion pins, even though channel 2 has the lower
        // order_id.
        assertEquals(List.of("1", "2"), ids(dao.searchByTypeAndTopic("tv", "ar_1")));
        assertEquals(List.of("2"), ids(dao.searchByTypeAndTopic("tv", "ar_4")));
        assertEquals(List.of("3"), ids(dao.searchByTypeAndTopic("radio", "ar_1")));
        // Unlike searchByTypeAndTopic, getLivesByTopic leaves out channel 2, whose topic field is
        // the joined "ar_1;ar_4".
        assertEquals(List.of("1", "3"), ids(dao.getLivesByTopic("ar_1")));
    }

    @Test
    public void favouritesAreListedOncePerChannelAndRemovedPerTopic() {
        // Channel 2 has two favourite rows but is listed once.
        assertEquals(List.of("2"), ids(dao.getFavorites()));
        assertTrue(dao.isLiveInTopic("2", "FAV"));
        // 5 is the order_id of the only row in FAV.
        assertEquals(5, dao.getMaxOrder("FAV"));

        dao.removeFromFavorites("2", "FAV");

        assertFalse(dao.isLiveInTopic("2", "FAV"));
        // The OTHER row is still a favourite, so channel 2 stays listed once after it leaves FAV.
        assertEquals(List.of("2"), ids(dao.getFavorites()));
        assertEquals(1, dao.countByTopic("OTHER"));
    }

    @Test
    public void searchFindsTheWordAnywhereInTheNameIgnoringCase() {
        // "news" matches both "News One" and "News Radio" despite the capital N.
        assertEquals(List.of("1", "3"), ids(dao.searchByName("news")));
        assertTrue(dao.searchByName("weather").isEmpty());
    }
}
