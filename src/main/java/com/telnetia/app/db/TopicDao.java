/*
 * Declares the `topics` table operations: replace-on-conflict bulk insert, delete all, delete by
 * type, and select by type. The select returns `TopicModel` objects, filled only from `id_topic`,
 * `name_topic` and `img_url_topic`.
 */
package com.telnetia.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.telnetia.app.models.data.TopicModel;

import java.util.List;

@SuppressWarnings("all")
@Dao
public interface TopicDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<TopicData> topics);

    @Query("delete from topics")
    void removeAll();

    @Query("DELETE FROM topics WHERE type = :type")
    void deleteByType(String type);

    /**
     * A null `type` becomes `type = NULL` in SQL, which matches no rows, so the result is an empty
     * list.
     */
    @Query("SELECT * FROM topics WHERE type = :type")
    List<TopicModel> get(String type);
}
