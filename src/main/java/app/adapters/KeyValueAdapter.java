/*
 * Shows each key of a string map as a row in a RecyclerView and marks the row whose mapped value
 * equals the selected value passed at construction. Rows are positioned by the map's key set,
 * which is copied into a list on every bind, so the map should not change while the list is on
 * screen. The title shows the key, while both the selection test and the click callback use the
 * key's mapped value.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.KeyViewHolder> {

    /**
     * Rows show keys, while values are what the listener receives and what selectedKey is compared
     * against.
     */
    private final HashMap<String, String> data;
    private final LayoutInflater          inflater;
    private final int                     layoutId;
    private final KeySelectListener       listener;
    private final String                  selectedKey;

    public interface KeySelectListener {
        void onKeySelected(String title);
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder {

        private final TextView     titleView;
        private final ImageView    imageView;
        private final RelativeLayout container;

        public KeyViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_textView);
            imageView = itemView.findViewById(R.id.imageView);
            container = itemView.findViewById(R.id.relativeLayout);
        }

        private void onItemClicked(KeySelectListener listener, String key, View view) {
            listener.onKeySelected(data.get(key));
        }

        void bind(String key, KeySelectListener listener) {
            titleView.setText(key);

            String itemKey = data.get(key);
            // Compares the mapped value, not the shown key: with data {"Label": "v1"} and
            // selectedKey "v1", the "Label" row gets the visible check image.
            if (itemKey.equals(selectedKey)) {
                imageView.setVisibility(View.VISIBLE);
                itemView.requestFocus();
            } else {
                // INVISIBLE rather than GONE keeps the image's space so titles stay aligned; this
                // branch also clears a check left on a recycled view.
                imageView.setVisibility(View.INVISIBLE);
            }

            container.setOnClickListener(v -> {
                onItemClicked(listener, key, v);
            });
        }
    }

    public KeyValueAdapter(Activity activity, int layoutId, HashMap<String, String> data, String selectedKey, KeySelectListener listener) {
        this.layoutId = layoutId;
        this.data = data;
        this.listener = listener;
        this.selectedKey = selectedKey;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        // The position indexes into a fresh copy of the key set, so position 2 is the third key in
        // the map's current iteration order.
        holder.bind(new ArrayList<String>(data.keySet()).get(position), listener);
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }
}
