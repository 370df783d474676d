package events;

/**
 * The audio focus change the player screens forward to the players: a state of 0 or less pauses
 * them, a positive state resumes them (AudioManager focus values).
 */
public class PlaybackEvent {
    private final int state;

    public PlaybackEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
