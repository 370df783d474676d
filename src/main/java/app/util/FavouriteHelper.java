/*
 * Keeps live-channel and show favourites in step between the local databases and the server.
 * Locally, live favourites are rows under the favourite topic id and shows are rows of type "fav";
 * when RegistrationState allows login, favourites are sent to the server as JSON through request
 * objects instead. Before any favourite is serialised or stored it goes through a marking step
 * that tags it as a favourite and, under the "FG" user agent, overwrites stream fields with fixed
 * values. The after-login and after-update methods push whole lists, while the two update methods
 * toggle a single item.
 */
package app.util;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telnetia.app.MyApplication;
import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.shows.db.ShowDatabase;

import app.log.AppLog;
import app.network2.FavouriteRequest;
import app.network2.FavouriteRequest2;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FavouriteHelper {

    public static int limit = 100;

    /**
     * Changes and returns the same object. Under the "FG" user agent the url, agent and backup
     * become fixed values and the topic name and image are cleared; in every case the topic id
     * becomes the favourite topic, which is what the local favourite queries select on.
     */
    private static LiveModel markLiveDefaults(LiveModel liveModel) {
        if (MyApplication.userAgent.equals("FG")) {
            liveModel.setUrl("1");
            liveModel.setAgent("all_streams_redirect");
            liveModel.setBackup("");
            liveModel.setImgUrlTopic("");
            liveModel.setNameTopic("");
        }
        liveModel.setIdTopic(LiveFragment.FAVOURITE_TOPIC_ID);
        return liveModel;
    }

    /**
     * Works in place: type "fav" is what the show table's favourite lookups filter on, and under
     * "FG" the uid, parent id, agent and backup are cleared.
     */
    private static ShowData markShowDefaults(ShowData showData) {
        showData.setType("fav");
        if (MyApplication.userAgent.equals("FG")) {
            showData.setUid(0);
            showData.setParentId("");
            showData.setAgent("");
            showData.setBackup("");
        }
        return showData;
    }

    /**
     * Null cases come first: exactly one null list means changed, both null means unchanged.
     * Otherwise both lists are marked in place so fields blanked under "FG" cannot show up as
     * differences, and the two JSON arrays are compared as strings. A blank serialised new list
     * always gives false, whatever the old list held.
     */
    public static boolean hasFavouritesChanged(ArrayList<ShowData> oldFavouriteShows, ArrayList<ShowData> favouriteShows) {
        if (oldFavouriteShows == null && favouriteShows != null) {
            return true;
        } else if (oldFavouriteShows != null && favouriteShows == null) {
            return true;
        } else if (oldFavouriteShows == null && favouriteShows == null) {
            return false;
        }
        for (ShowData data : oldFavouriteShows) {
            markShowDefaults(data);
        }
        String oldShowFavourite = ShowData.toJsonArray(oldFavouriteShows);

        for (ShowData data : favouriteShows) {
            markShowDefaults(data);
        }
        String showFavourite = ShowData.toJsonArray(favouriteShows);
        return !StringUtils.isBlank(showFavourite) && !showFavourite.equals(oldShowFavourite);
    }

    /**
     * Uploads the full local favourite sets after login. Each non-empty list is marked, each item
     * becomes its own JSON string, and that list of strings is JSON-encoded again, so the payload
     * is an array of strings rather than of objects. Live and show favourites go in separate
     * requests tagged "live_fav" and "show_fav". The DAO results are cast to ArrayList, so the DAO
     * must return that type or the cast throws.
     */
    public static void setupFavouriteAfterLogin(Context context) {
        //live
        ArrayList<LiveModel> liveFavouriteList = (ArrayList<LiveModel>) LiveDatabase.getInstance(context).liveDao().getLivesByTopic(LiveFragment.FAVOURITE_TOPIC_ID);
        AppLog.info("Lana_test | xmpp: FavHelper: setupFavouriteAfterLogin: favorites_live: %s", liveFavouriteList.size());
        if (liveFavouriteList.size() > 0) {
            ArrayList<String> liveFavouriteListStr = new ArrayList<>();
            for (LiveModel l : liveFavouriteList) {
                liveFavouriteListStr.add(LiveModel.toJson(markLiveDefaults(l)));
            }
            FavouriteRequest favouriteRequest = new FavouriteRequest(context, FavouriteRequest.getClassName());
            favouriteRequest.fetch("live_fav", new Gson().toJson(liveFavouriteListStr));
        }
        //shows
        ArrayList<ShowData> favouriteShows = (ArrayList<ShowData>) ShowDatabase.getInstance(context).showDao().getByType("fav");
        AppLog.info("Lana_test | xmpp: FavHelper: setupFavouriteAfterLogin: favorites_show: %s", favouriteShows.size());
        if (favouriteShows.size() > 0) {
            ArrayList<String> favouriteShowsStr = new ArrayList<>();
            for (ShowData s : favouriteShows) {
                favouriteShowsStr.add(ShowData.toJson(markShowDefaults(s)));
            }
            FavouriteRequest favouriteRequest = new FavouriteRequest(context, FavouriteRequest.getClassName());
            favouriteRequest.fetch("show_fav", new Gson().toJson(favouriteShowsStr));
        }
    }

    /**
     * Runs after an app update. Live favourites are migrated only when the favourite topic is
     * still empty: rows from getFavorites are uploaded if login is allowed and written back under
     * new order ids. Show favourites are re-inserted and uploaded whenever any exist.
     */
    public static void setupFavouriteAfterUpdate(Context context) {
        AppLog.info("Lana_test: FavHelper: setupFavouriteAfterUpdate");
        FavouriteRequest favouriteRequest;
        //live
        ArrayList<LiveModel> liveFavouriteList = (ArrayList<LiveModel>) LiveDatabase.getInstance(context).liveDao().getLivesByTopic(LiveFragment.FAVOURITE_TOPIC_ID);
        AppLog.info("Lana_test: FavHelper: setupFavouriteAfterUpdate: Live Favourite: newFavourite: %s", liveFavouriteList.size());
        // A non-empty favourite topic means the live migration already ran, so the old favourites
        // are left alone.
        if (liveFavouriteList.size() == 0) {
            ArrayList<LiveModel> oldLiveFavouriteList = (ArrayList<LiveModel>) LiveDatabase.getInstance(context).liveDao().getFavorites();
            AppLog.info("Lana_test: FavHelper: setupFavouriteAfterUpdate: Live Favourite: oldFavourite: %s", oldLiveFavouriteList.size());
            if (oldLiveFavouriteList.size() > 0) {
                ArrayList<String> favouriteLiveStr = new ArrayList<>();
                for (LiveModel l : oldLiveFavouriteList) {
                    // Null entries are skipped for the upload, but listToJson below still receives
                    // the whole list, nulls included.
                    if(l != null){
                        favouriteLiveStr.add(LiveModel.toJson(markLiveDefaults(l)));
                    }
                }
                if (RegistrationState.isLoginAllowed(context)) {
                    favouriteRequest = new FavouriteRequest(context, FavouriteRequest.getClassName());
                    favouriteRequest.fetch("live_fav", new Gson().toJson(favouriteLiveStr));
                }
                // Round-trips through JSON to turn LiveModel objects into LiveData rows the DAO
                // can insert.
                String data = LiveModel.listToJson(oldLiveFavouriteList);
                ArrayList<LiveData> favouriteLive = LiveData.fromJsonArray(data);
                // Order ids count down so the first favourite gets the highest one
                int i = favouriteLive.size();
                // With three favourites the order ids become 3, 2, 1; a null entry neither gets an
                // id nor uses one up.
                for(LiveData l: favouriteLive){
                    if(l != null){
                        l.setOrderId(i);
                        --i;
                    }
                }
                LiveDatabase.getInstance(context).liveDao().insertAll(favouriteLive);
            }
        }
        //shows
        ArrayList<ShowData> favouriteShows = (ArrayList<ShowData>) ShowDatabase.getInstance(context).showDao().getByType("fav");
        AppLog.info("Lana_test: FavHelper: setupFavouriteAfterUpdate: Show Favourite: %s", favouriteShows.size());
        if (favouriteShows.size() > 0) {
            ArrayList<String> favouriteShowsStr = new ArrayList<>();
            for (ShowData s : favouriteShows) {
                if(s != null) {
                    favouriteShowsStr.add(ShowData.toJson(markShowDefaults(s)));
                }
            }
            // The marked objects are written back, so the "fav" type and any "FG" blanking persist
            // locally before the upload.
            ShowDatabase.getInstance(context).showDao().insertAll(favouriteShows);
            if (RegistrationState.isLoginAllowed(context)) {
                favouriteRequest = new FavouriteRequest(context, FavouriteRequest.getClassName());
                favouriteRequest.fetch("show_fav", new Gson().toJson(favouriteShowsStr));
            }
        }
    }

    /**
     * Toggles one live favourite. With login allowed only the server is told, with "add" or
     * "delete" taken from isRemove; otherwise the local table is toggled by membership and
     * isRemove is not consulted. The caller's model is marked in place, and a null context returns
     * before anything changes.
     */
    public static void updateLiveFavourite(boolean isRemove, LiveModel liveModel, Context context) {
        if (context == null) {
            return;
        }
        final LiveData favouriteLive;
        LiveModel model = FavouriteHelper.markLiveDefaults(liveModel);
        if (RegistrationState.isLoginAllowed(context)) {
            String action;
            String data = LiveModel.toJson(model);
            if (isRemove) {
                action = "delete";
            } else {
                action = "add";
            }
            FavouriteRequest2 favouriteRequest = new FavouriteRequest2(context, FavouriteRequest2.getClassName());
            favouriteRequest.submitFavourite("live_fav", data, action);
        } else {
            // Membership decides locally: a present row is removed, an absent one is added at the
            // highest order plus one so it sorts after existing favourites, e.g. a maximum of 7
            // gives order 8.
            if (LiveDatabase.getInstance(context).liveDao().isLiveInTopic(liveModel.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID)) {
                LiveDatabase.getInstance(context).liveDao().removeFromFavorites(liveModel.getIdLive(), LiveFragment.FAVOURITE_TOPIC_ID);
            } else {
                favouriteLive = LiveData.fromJson(LiveModel.toJson(model));
                favouriteLive.setOrderId(LiveDatabase.getInstance(context).liveDao().getMaxOrder((LiveFragment.FAVOURITE_TOPIC_ID)) + 1);
                LiveDatabase.getInstance(context).liveDao().insert(favouriteLive);
            }
        }
        // Under "FG" the channel id also serves as a push topic name; adding also records the id
        // through SettingStore before subscribing.
        if (MyApplication.userAgent.equals("FG")) {
            if (isRemove) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(liveModel.getIdLive());
            } else {
                SettingStore.saveSetting(context, "FAVOURITE_CHANNELS", liveModel.getIdLive());
                FirebaseMessaging.getInstance().subscribeToTopic(liveModel.getIdLive());
            }
        }
    }

    /**
     * Follows updateLiveFavourite for shows, except that a local add stores the marked object
     * itself without an order id, and under "FG" only adds are recorded, with no topic
     * subscription.
     */
    public static void updateShowFavourite(boolean isRemove, ShowData showData, Context context) {
        if (context == null) {
            return;
        }
        final ShowData favouriteShow2;
        ShowData data = FavouriteHelper.markShowDefaults(showData);
        if (RegistrationState.isLoginAllowed(context)) {
            String action;
            String dataJson = ShowData.toJson(data);
            if (isRemove) {
                action = "delete";
            } else {
                action = "add";
            }
            FavouriteRequest2 favouriteRequest = new FavouriteRequest2(context, FavouriteRequest2.getClassName());
            favouriteRequest.submitFavourite("show_fav", dataJson, action);
        } else {
            // Local show favourites are matched by id.
            if (ShowDatabase.getInstance(context).showDao().exists("fav", showData.getId())) {
                ShowDatabase.getInstance(context).showDao().delete("fav", showData.getId());
            } else {
                favouriteShow2 = data;
                ShowDatabase.getInstance(context).showDao().insert((favouriteShow2));
            }
        }
        if (MyApplication.userAgent.equals("FG") && !isRemove) {
            SettingStore.saveSetting(context, "FAVOURITE_SERIES", showData.getId());
        }
    }
}
