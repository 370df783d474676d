/*
 * Event carrying a type and a message. The constructor takes type first, the reverse of the field
 * order.
 */
package com.telnetia.app.models.event;

public class EmptyLiveTopics {
    private String message;
    private String type;

    public EmptyLiveTopics(String type, String message){
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
