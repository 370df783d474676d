/*
 * Tells RecyclerView's DiffUtil how to compare an old and a new LiveModel list. Sizes come from
 * the two stored lists, identity comes from the live id, and contents come from LiveModel.equals.
 * Index i always points into the old list and i1 into the new one.
 */
package com.telnetia.app.models.data.DiffCallback;

import androidx.recyclerview.widget.DiffUtil;

import com.telnetia.app.models.data.LiveModel;

import java.util.List;

import app.util.StringUtils;

public class LiveModelDiffCallback extends DiffUtil.Callback{
    List<LiveModel> oldModels;
    List<LiveModel> newModels;

    public LiveModelDiffCallback(List<LiveModel> oldModels, List<LiveModel> newModels) {
        this.oldModels = oldModels;
        this.newModels = newModels;
    }

    @Override
    public int getOldListSize() {
        return oldModels.size();
    }

    @Override
    public int getNewListSize() {
        return newModels.size();
    }

    /**
     * DiffUtil only asks this for pairs that areItemsTheSame has already matched.
     */
    @Override
    public boolean areContentsTheSame(int i, int i1) {
        return oldModels.get(i).equals(newModels.get(i1));
    }

    @Override
    public boolean areItemsTheSame(int i, int i1) {
        // Items without an id are never treated as the same item
        return !StringUtils.isBlank(oldModels.get(i).getIdLive()) && oldModels.get(i).getIdLive().equals(newModels.get(i1).getIdLive());
    }
}
