/*
 * Turns parsed playlist entries into stored-channel records and topic names, and picks out
 * channels that the database already holds under the favourites topic. Call addEntries first; the
 * getters only read what it built. Entries with the same name are merged: the later entry replaces
 * the earlier one and keeps the earlier URL and agent as a backup chain. Group, category and
 * region values become ";"-joined topic ids and distinct topic names. getTopics changes the shared
 * groups list by stripping empty and null names before it builds TopicData.
 */
package app.m3u;

import android.content.Context;

import com.telnetia.app.db.LiveData;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.db.TopicData;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.data.AdvancedUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.StringUtils;

public class M3uChannelBuilder {

    /**
     * Grows across addEntries; a channel is removed and re-added at the end whenever a later entry
     * has the same name.
     */
    ArrayList<LiveData> channels;

    /**
     * Copies of channels already stored under the favourites topic, each with its stored position.
     */
    ArrayList<LiveData> newChannels;
    /**
     * Distinct topic names in first-seen order, starting with "All", since every channel's topic
     * string also begins there.
     */
    ArrayList<String> groups;


    public M3uChannelBuilder(){
        this.channels = new ArrayList<>();
        this.newChannels = new ArrayList<>();
        this.groups = new ArrayList<>();
    }

    public ArrayList<LiveData> getChannels(){
        return this.channels;
    }

    public ArrayList<LiveData> getNewChannels(){
        return this.newChannels;
    }

    public ArrayList<TopicData> getTopics(){
        // Removes every empty-string and null element in place, so later calls see the stripped
        // list.
        groups.removeAll(Arrays.asList("", null));

        ArrayList<TopicData> topicList = TopicData.fromIds(groups);
        for(TopicData data : topicList){
            // The type tag matches the "M3U_MODEL" key the loader uses to read and compare stored
            // topics.
            data.setType("M3U_MODEL");
        }

        return topicList;
    }


    /**
     * Turns parsed playlist entries into channels and collects their group names.
     */
    public void addEntries(Context context, List<M3uParser.M3uEntry> entries){

        // Added before any group so "All" is always the first topic.
        groups.add("All");

        for (M3uParser.M3uEntry entry : entries) {

            LiveData liveData = new LiveData();

            // if already exists
            for (LiveData channel : this.channels) {
                // An earlier channel with the same name is merged: the new entry inherits its
                // backup, logo and topic ids.
                if (channel == null) {
                    continue;
                }
                if (channel.name != null) {
                    if (channel.name.equals(entry.getName())) {
                        // Builds the backup chain, e.g. url U, agent "advanced", backup B gives "U
                        // -- advanced -;- B"; if the URL or agent is blank, only the old backup
                        // carries over.
                        StringBuilder description = new StringBuilder();
                        if (!StringUtils.isBlank(channel.getUrl()) && !StringUtils.isBlank(channel.getAgent())) {
                            description.append(channel.getUrl());
                            description.append(" -- ");
                            description.append(channel.getAgent());
                            description.append(" -;- ");
                        }
                        if (!StringUtils.isBlank(channel.getBackup())) {
                            description.append(channel.getBackup());
                        }
                        liveData.setBackup(description.toString());


                        // Only logos containing "http" are kept; the entry's own logo at the next
                        // logo check overrides this one.
                        if (!StringUtils.isBlank(channel.getImgUrl()) && channel.getImgUrl().contains("http")) {
                            liveData.setImgUrl(channel.getImgUrl());
                        }

                        // A kept topic string skips the "All" default below, so new groups extend
                        // it, e.g. "All;Sports" plus group "Movies" becomes "All;Sports;Movies".
                        if(!StringUtils.isBlank(channel.getIdTopic())) {
                            liveData.setIdTopic(channel.getIdTopic());
                        }

                        // Removing during the for-each is only allowed because the loop breaks at
                        // once; another iteration would throw ConcurrentModificationException.
                        // Only the first match is merged.
                        channels.remove(channel);
                        break;
                    }
                }
            }

            // A blank name leaves id and name unset, so the channel can never be merged or
            // matched to a saved row.
            if (!StringUtils.isBlank(entry.getName())) {
                liveData.setIdLive(entry.getName());
                liveData.setName(entry.getName());
            }

            if (!StringUtils.isBlank(entry.getLogo()) && entry.getLogo().contains("http")) {
                liveData.setImgUrl(entry.getLogo());
            }

            if (StringUtils.isBlank(liveData.getIdTopic())) {
                liveData.setIdTopic("All");
            }
            if (!StringUtils.isBlank(entry.getGroup())) {
                liveData.setIdTopic(liveData.getIdTopic() + ";" + entry.getGroup());
                if (!groups.contains(entry.getGroup())) {
                    groups.add(entry.getGroup());
                }
            }
            if (!StringUtils.isBlank(entry.getCategory())) {
                liveData.setIdTopic(liveData.getIdTopic() + ";" + entry.getCategory());
                if (!groups.contains(entry.getCategory())) {
                    groups.add(entry.getCategory());
                }

            }

            if (!StringUtils.isBlank(entry.getRegion())) {
                liveData.setIdTopic(liveData.getIdTopic() + ";" + entry.getRegion());
                if (!groups.contains(entry.getRegion())) {
                    groups.add(entry.getRegion());
                }
            }

            liveData.setType("M3U_MODEL");

            if (!StringUtils.isBlank(entry.getUrl())) {
                // Blank agent or referer falls back to "kim"; both go into the built URL, and the
                // agent field becomes "advanced" to mark that form.
                String userAgent = !StringUtils.isBlank(entry.getAgent()) ? entry.getAgent() : "kim";
                String referer = !StringUtils.isBlank(entry.getReferer()) ? entry.getReferer(): "kim";
                liveData.setUrl(AdvancedUrl.build(entry.getUrl(), userAgent, "1", referer));
                liveData.setAgent("advanced");
            }

            // A merged channel lands at the end, so order follows each name's last occurrence.
            channels.add(liveData);
        }

        // copy channels that are already stored under the saved topic
        for (LiveData liveData : this.channels) {
            // Runs two database queries per favourite match on the calling thread. The check must
            // run before the loader wipes the table, or no favourite would be found.
            if(liveData != null) {
                if (!StringUtils.isBlank(liveData.getName())) {
                    // check if exists
                    if (LiveDatabase.getInstance(context).liveDao().isLiveInTopic(liveData.getName(), LiveFragment.FAVOURITE_TOPIC_ID)) {
                        LiveData newChannel = new LiveData();
                        newChannel.setIdLive(liveData.getIdLive());
                        newChannel.setName(liveData.getName());
                        newChannel.setBackup(liveData.getBackup());
                        newChannel.setImgUrl(liveData.getImgUrl());
                        newChannel.setType(liveData.getType());
                        newChannel.setUrl(liveData.getUrl());
                        newChannel.setAgent(liveData.getAgent());
                        // The copy gets the favourites topic and its stored position, so
                        // re-inserting it keeps the favourite in place.
                        newChannel.setIdTopic(LiveFragment.FAVOURITE_TOPIC_ID);
                        newChannel.setOrderId(LiveDatabase.getInstance(context).liveDao().getOrder(liveData.getName(), LiveFragment.FAVOURITE_TOPIC_ID));
                        this.newChannels.add(newChannel);
                    }
                }
            }
        }

    }

}
