package drag;

import androidx.recyclerview.widget.RecyclerView;

/** Starts dragging a list row (the favourites reorder). */
public interface DragListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
