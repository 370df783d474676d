/*
 * Supplies ItemTouchHelper with a callback whose long-press drag follows the dragEnabled flag.
 * Rows may move in all four directions, and each move is forwarded to MixedAdapter.moveItem. Swipe
 * flags are 0, so onSwiped does nothing.
 */
package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MixedAdapter;

/**
 * Drag-to-reorder for the channel list: while enabled, a long press lifts a row and dropping it
 * moves the item in the adapter. Rows are never swiped away.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final MixedAdapter adapter;
    /**
     * Starts false, so a long press does nothing until setDragEnabled(true); the flag is read
     * again on each long press.
     */
    private boolean dragEnabled = false;

    public DragCallback(MixedAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // All four directions let a row be dragged past neighbours on either axis.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        // Positions come from the holders' current adapter positions. Returning true tells
        // ItemTouchHelper the move took place, so the adapter must have moved the item.
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
