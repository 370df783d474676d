/*
 * Event reporting a favourites refresh for one category, with flags for whether new data arrived
 * and whether an error occurred. Both flags can be set together.
 */
package com.telnetia.app.models.event;

public class RefreshFavourite {
    private boolean newData;
    private boolean error;
    private String category;

    public RefreshFavourite(boolean newData, boolean error, String category){
        this.newData = newData;
        this.error = error;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public boolean isError() {
        return error;
    }

    public boolean isNewData() {
        return newData;
    }
}
