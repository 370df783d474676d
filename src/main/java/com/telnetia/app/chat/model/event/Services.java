/*
 * Holds a list of ServiceModel entries, stored as the reference passed in.
 */
package com.telnetia.app.chat.model.event;

import com.telnetia.app.chat.model.ServiceModel;

import java.util.List;

public class Services {

    private final List<ServiceModel> services;

    public Services(List<ServiceModel> services) {
        this.services = services;
    }
}
