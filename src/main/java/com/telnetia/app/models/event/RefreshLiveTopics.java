/*
 * Event carrying a type and a list of TopicModel. The list is stored by reference, so later
 * changes by the sender show through to anyone reading it.
 */
package com.telnetia.app.models.event;

import com.telnetia.app.models.data.TopicModel;

import java.util.ArrayList;

public class RefreshLiveTopics {
    private ArrayList<TopicModel> topicModelArrayList;
    private String type;

    public RefreshLiveTopics(String type, ArrayList<TopicModel> topicModelArrayList){
        this.type = type;
        this.topicModelArrayList = topicModelArrayList;
    }

    public ArrayList<TopicModel> getTopicModelArrayList() {
        return topicModelArrayList;
    }

    public String getType() {
        return type;
    }
}
