package events;

/** Posted by a player that starts in a multi-player frame; the players of the other frames mute. */
public class PlayerFrameEvent {
    private final int frame;

    public PlayerFrameEvent(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }
}
