/*
 * Lists backup servers as numbered rows, shows a description taken from each server's agent and
 * URL, and marks one row as selected. The selection is kept in selectedPosition, which is 1-based,
 * and in selectedViews, which holds the row views the adapter has bound. A tap reports the server
 * and its 0-based index to ServerSelectListener, then moves the highlight directly without
 * rebinding. setSelectedPosition changes the selection from outside and rebinds every row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.R;
import com.telnetia.app.models.data.BackupLiveModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;
import com.telnetia.app.format.KeyFormatter;
import app.util.StringUtils;

public class BackupServerAdapter extends RecyclerView.Adapter<BackupServerAdapter.ServerViewHolder> {
    private final LayoutInflater inflater;
    private final ServerSelectListener listener;
    private final ArrayList<BackupLiveModel> backups;
    // 1-based index of the selected server
    private int selectedPosition;
    /**
     * Each row view that has been bound is added here once, so a tap can clear the selected state
     * of all tracked rows before marking the tapped one.
     */
    private final List<View> selectedViews = new ArrayList<>();
    private final int layoutRes;

    /**
     * position is stored as given, so callers pass the 1-based value here, unlike
     * setSelectedPosition.
     */
    public BackupServerAdapter(Activity context, ArrayList<BackupLiveModel> backups, ServerSelectListener listener, int layoutRes, int position) {
        this.backups = backups;
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.selectedPosition = position;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return backups == null ? 0 : backups.size();
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        if (!selectedViews.contains(holder.itemView)) selectedViews.add(holder.itemView);
        holder.bind(backups.get(position), listener);
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutRes, parent, false);
        return new ServerViewHolder(itemView);
    }

    public void setSelectedPosition(int position) {
        // Converts a 0-based position to the 1-based field. Passing 2 stores 3, and after the full
        // rebind the row at index 2 is highlighted because 2 + 1 equals 3.
        selectedPosition = position + 1;
        notifyDataSetChanged();
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        TextView descriptionText;

        public ServerViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.textView);
            descriptionText = itemView.findViewById(R.id.description);
        }

        private void handleClick(ServerSelectListener listener, BackupLiveModel model, View view) {
            // indexOf finds the model using equals, so if there are equal duplicates, the first
            // one's index is reported and stored.
            listener.onServerSelected(model, backups.indexOf(model));
            selectedPosition = backups.indexOf(model) + 1;
            for (View v : selectedViews) {
                v.setSelected(false);
            }
            itemView.setSelected(true);
        }

        @SuppressLint("SetTextI18n")
        void bind(final BackupLiveModel model, final ServerSelectListener listener) {
            // The highlight is recomputed from selectedPosition on every bind, so a recycled view
            // drops any stale selected state.
            itemView.setSelected(backups.indexOf(model) + 1 == selectedPosition);
            if (model != null && !StringUtils.isBlank(model.getAgent()) && !StringUtils.isBlank(model.getUrl())) {
                // For these two agents the URL holds JSON and its description key is shown. A
                // missing key or unparsable text throws JSONException, which leaves the
                // description empty.
                if (model.getAgent().equals("advanced") || model.getAgent().equals("double_redirect")) {
                    try {
                        JSONObject jObject = new JSONObject(model.getUrl());
                        if (!StringUtils.isBlank(jObject.getString("description"))) {
                            descriptionText.setText(jObject.getString("description"));
                        } else
                            descriptionText.setText("");
                    } catch (JSONException jsonException) {
                        AppLog.info("Mira_test: ServersRecycleAdapter: JSONException = %s", jsonException.getMessage());
                        descriptionText.setText("");
                    }
                } else {
                    if (model.getAgent().equals("redirect")) {
                        // For redirect agents, KeyFormatter.extract pulls the description from the
                        // URL using the description_ prefix and the underscore delimiter. Every
                        // other agent gets an empty description.
                        descriptionText.setText(KeyFormatter.extract(model.getUrl(), "description_", "_"));
                    } else
                        descriptionText.setText("");
                }
            } else descriptionText.setText("");
            // Row numbers are shown 1-based, matching selectedPosition.
            indexText.setText(Integer.toString(backups.indexOf(model) + 1));
            itemView.setOnClickListener(view -> handleClick(listener, model, view));
        }
    }

    public interface ServerSelectListener {
        void onServerSelected(BackupLiveModel model, int index);
    }

}
