/*
 * Event object telling a listener which player id the live dialog closed for, and whether
 * isChooesd was set.
 */
package com.telnetia.app.models.event;

public class CloseLiveFragmentDialog {
    private int playerId;
    private boolean isChooesd;

    public CloseLiveFragmentDialog(int playerId, boolean isChooesd){
        this.playerId = playerId;
        this.isChooesd = isChooesd;
    }

    public int getPlayerId(){
        return playerId;
    }

    public boolean isChooesd(){
        return isChooesd;
    }
}
