/*
 * Event reporting a live refresh for a type and topic, with new data and error flags. The
 * constructor takes type, topic, newData, error, and swapping the two adjacent booleans still
 * compiles.
 */
package com.telnetia.app.models.event;

public class RefreshLiveByTopic {
    private String type;
    private String topic;
    private boolean newData;
    private boolean error;

    public RefreshLiveByTopic(String type, String topic, boolean newData, boolean error){
        this.type = type;
        this.topic = topic;
        this.newData = newData;
        this.error = error;
    }

    public String getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }

    public boolean isError() {
        return error;
    }

    public boolean isNewData() {
        return newData;
    }
}
