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

/**
 * Turns parsed entries into LiveData channels, collects group names as topics and prepares copies
 * of channels kept under the saved topic.
 */
public class M3uChannelBuilder {

    ArrayList<LiveData> channels;

    /**
     * Copies of channels already stored under SAVED_TOPIC, each with its stored position.
     */
    ArrayList<LiveData> newChannels;
    /**
     * Topic ids in first-seen order, with "All" first.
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
        // Mutates groups itself, so later calls return the same cleaned list.
        groups.removeAll(Arrays.asList("", null));

        ArrayList<TopicData> topicList = TopicData.fromIds(groups);
        for(TopicData data : topicList){
            // The loader reads topics back by this same type.
            data.setType("M3U_MODEL");
        }

        return topicList;
    }


    /**
     * Turns parsed playlist entries into channels and collects their group names.
     */
    public void addEntries(Context context, List<M3uParser.M3uEntry> entries){

        // Every channel also gets the "All" topic id, so this topic always lists everything.
        groups.add("All");

        for (M3uParser.M3uEntry entry : entries) {

            LiveData liveData = new LiveData();

            // if already exists
            for (LiveData channel : this.channels) {
                if (channel == null) {
                    continue;
                }
                if (channel.name != null) {
                    if (channel.name.equals(entry.getName())) {
                        StringBuilder description = new StringBuilder();
                        if (!StringUtils.isBlank(channel.getUrl()) && !StringUtils.isBlank(channel.getUrlType())) {
                            description.append(channel.getUrl());
                            description.append(" -- ");
                            description.append(channel.getUrlType());
                            description.append(" -;- ");
                        }
                        if (!StringUtils.isBlank(channel.getDescription())) {
                            description.append(channel.getDescription());
                        }
                        liveData.setDescription(description.toString());


                        if (!StringUtils.isBlank(channel.getImage()) && channel.getImage().contains("http")) {
                            liveData.setImage(channel.getImage());
                        }

                        if(!StringUtils.isBlank(channel.getTopicIds())) {
                            liveData.setTopicIds(channel.getTopicIds());
                        }

                        // Breaking right after the removal is what keeps the loop from hitting a
                        // ConcurrentModificationException.
                        channels.remove(channel);
                        break;
                    }
                }
            }

            // A blank name leaves name and title unset, so the channel can never be merged or
            // matched to a saved row.
            if (!StringUtils.isBlank(entry.getName())) {
                liveData.setName(entry.getName());
                liveData.setTitle(entry.getName());
            }

            // The entry's own http logo overrides any inherited image.
            if (!StringUtils.isBlank(entry.getLogo()) && entry.getLogo().contains("http")) {
                liveData.setImage(entry.getLogo());
            }

            if (StringUtils.isBlank(liveData.getTopicIds())) {
                liveData.setTopicIds("All");
            }
            if (!StringUtils.isBlank(entry.getGroup())) {
                // Ids are joined with ";", e.g. "All;News;US". Inherited ids are extended, not
                // reset.
                liveData.setTopicIds(liveData.getTopicIds() + ";" + entry.getGroup());
                if (!groups.contains(entry.getGroup())) {
                    groups.add(entry.getGroup());
                }
            }
            if (!StringUtils.isBlank(entry.getCategory())) {
                liveData.setTopicIds(liveData.getTopicIds() + ";" + entry.getCategory());
                if (!groups.contains(entry.getCategory())) {
                    groups.add(entry.getCategory());
                }

            }

            if (!StringUtils.isBlank(entry.getRegion())) {
                liveData.setTopicIds(liveData.getTopicIds() + ";" + entry.getRegion());
                if (!groups.contains(entry.getRegion())) {
                    groups.add(entry.getRegion());
                }
            }

            liveData.setSource("M3U_MODEL");

            if (!StringUtils.isBlank(entry.getUrl())) {
                // Blank agent or referer values fall back to "kim". Entries without a URL get no
                // URL and no URL type.
                String userAgent = !StringUtils.isBlank(entry.getAgent()) ? entry.getAgent() : "kim";
                String referer = !StringUtils.isBlank(entry.getReferer()) ? entry.getReferer(): "kim";
                liveData.setUrl(AdvancedUrl.build(entry.getUrl(), userAgent, "1", referer));
                liveData.setUrlType("advanced");
            }

            channels.add(liveData);
        }

        // copy channels that are already stored under the saved topic
        for (LiveData liveData : this.channels) {
            if(liveData != null) {
                if (!StringUtils.isBlank(liveData.getName())) {
                    // check if exists
                    if (LiveDatabase.getInstance(context).liveDao().exists(liveData.getName(), LiveFragment.SAVED_TOPIC)) {
                        LiveData newChannel = new LiveData();
                        newChannel.setName(liveData.getName());
                        newChannel.setTitle(liveData.getTitle());
                        newChannel.setDescription(liveData.getDescription());
                        newChannel.setImage(liveData.getImage());
                        newChannel.setSource(liveData.getSource());
                        newChannel.setUrl(liveData.getUrl());
                        newChannel.setUrlType(liveData.getUrlType());
                        newChannel.setTopicIds(LiveFragment.SAVED_TOPIC);
                        newChannel.setPosition(LiveDatabase.getInstance(context).liveDao().getPosition(liveData.getName(), LiveFragment.SAVED_TOPIC));
                        this.newChannels.add(newChannel);
                    }
                }
            }
        }

    }

}
