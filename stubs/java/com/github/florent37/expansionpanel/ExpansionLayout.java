/*
 * Stand-in for ExpansionPanel's ExpansionLayout (the library is not served): a container that is
 * collapsed (gone) until its ExpansionHeader is tapped, and tells its listeners when it opens or
 * closes.
 */
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpansionLayout extends FrameLayout {

    public interface Listener {
        void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        setVisibility(isExpanded() ? GONE : VISIBLE);
        for (Listener listener : listeners) {
            listener.onExpansionChanged(this, isExpanded());
        }
    }
}
