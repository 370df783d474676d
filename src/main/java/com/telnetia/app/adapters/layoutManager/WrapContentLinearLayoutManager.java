/*
 * A LinearLayoutManager for RecyclerView that turns off predictive item animations and catches any
 * IndexOutOfBoundsException thrown while laying out children, logging it instead of letting it
 * propagate. The constructors only forward to the matching superclass constructors.
 */
package com.telnetia.app.adapters.layoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLog;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false tells RecyclerView not to run predictive item animations for this layout.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The exception is logged with its message and not rethrown, so the layout pass ends early
        // instead of crashing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.error(e, "lana_test: WrapContentLinearLayoutManager: error = %s", e.getMessage());
        }
    }
}
