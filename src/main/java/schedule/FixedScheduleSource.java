package schedule;

import java.util.List;

import timeline.ScheduleEntry;
import timeline.ScheduleSource;

// Returns the same entries at every time and has a single event time at 0.
final class FixedScheduleSource implements ScheduleSource {
    /**
     * Stores the caller's list without copying it, so every call to getItemsAt returns that same
     * instance whatever the time.
     */
    private final List<ScheduleEntry> items;

    public FixedScheduleSource(List<ScheduleEntry> items) {
        this.items = items;
    }

    @Override
    public List<ScheduleEntry> getItemsAt(long atTime) {
        return items;
    }

    @Override
    public int indexAt(long atTime) {
        return -1;
    }

    @Override
    public long timeAt(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
