/*
 * Event carrying a search result as a list of LiveModel plus autocomplete strings. The no-argument
 * constructor leaves both lists null, and the other constructor keeps both lists by reference.
 */
package com.telnetia.app.models.event;

import com.telnetia.app.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class SearchLive {
    private ArrayList<LiveModel> channelItemList;
    private List<String> autoCompleteDataArr;

    public SearchLive(){};

    public ArrayList<LiveModel> getChannelItemList(){
        return channelItemList;
    }

    public SearchLive(ArrayList<LiveModel> channelItemList, List<String> autoCompleteDataArr){
        this.channelItemList = channelItemList;
        this.autoCompleteDataArr = autoCompleteDataArr;
    }
}
