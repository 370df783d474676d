/*
 * Stand-in for ExpansionPanel's ExpansionHeader (the library is not served): a header that opens
 * and closes the ExpansionLayout its android:labelFor names, when tapped.
 */
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpansionHeader extends FrameLayout {

    public ExpansionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnClickListener(v -> {
            View layout = getRootView().findViewById(getLabelFor());
            if (layout instanceof ExpansionLayout) {
                ((ExpansionLayout) layout).toggle();
            }
        });
    }
}
