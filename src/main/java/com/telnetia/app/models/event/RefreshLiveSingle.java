/*
 * Event carrying one LiveModel, kept by reference, for a single item refresh.
 */
package com.telnetia.app.models.event;

import com.telnetia.app.models.data.LiveModel;

public class RefreshLiveSingle {
    private LiveModel model;

    public RefreshLiveSingle(LiveModel model){
        this.model = model;
    }

    public LiveModel getModel() {
        return model;
    }
}
