/*
 * Event carrying a single message string for a toast.
 */
package com.telnetia.app.models.event;

public class ToastMessage {
    private String message;

    public ToastMessage(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
