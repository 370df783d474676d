/*
 * Declares the storage operations on live entries. LiveData records are inserted, while LiveModel
 * objects are read back by live id, topic, type, name or favourite flag. Entries can also be
 * counted, have their fields or order values changed, and be deleted by topic, type or all at
 * once.
 */
package com.telnetia.app.db;

import com.telnetia.app.models.data.LiveModel;

import java.util.List;

public interface LiveDao {

    void insertAll(List<LiveData> lives);

    int countByLiveId(String idLive);

    void insert(LiveData live);

    boolean isLiveInTopic(String idLive, String idTopic);

    List<LiveModel> getLivesByTopic(String idTopic);

    int countByTopic(String idTopic);

    /**
     * The last argument selects the rows by live id. The first five overwrite columns in the order
     * they are listed, across every topic that holds that live.
     */
    void updateLiveById(String name, String url, String img, String agent, String backup, String idLive);

    List<LiveModel> getFavorites();

    int getOrder(String idLive, String idTopic);

    void deleteLivesByTopic(String type, String idTopic);

    void removeAllFavorites(String idTopic);

    void removeFromFavorites(String idLive, String idTopic);

    List<LiveModel> searchByTypeAndTopic(String type, String idTopic);

    LiveModel getLiveById(String idLive);

    int getMaxOrder(String idTopic);

    void updateOrder(String idLive, int order, String idTopic);

    List<LiveModel> searchByName(String name);

    void removeAll();
}
