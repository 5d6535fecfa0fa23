package com.midenia.theorytest.casestudies.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Collapses and expands a case study's scenario text: a tap on the tab toggles it, and the
 * arrows show which way it will go.
 */
public class ScenarioBehaviour {
    private final LinearLayout text;
    private final ImageView arrowUp;
    private final ImageView arrowDown;
    private boolean initialised;

    public ScenarioBehaviour(Context context, LinearLayout container, LinearLayout text, RelativeLayout tab,
                             ImageView arrowUp, ImageView arrowDown) {
        this.text = text;
        this.arrowUp = arrowUp;
        this.arrowDown = arrowDown;
        tab.setOnClickListener(v -> setCollapsed(text.getVisibility() == View.VISIBLE));
    }

    /**
     * Sets the starting state on the first layout only.
     */
    public void onGlobalLayout(boolean collapsed) {
        if (!initialised) {
            initialised = true;
            setCollapsed(collapsed);
        }
    }

    private void setCollapsed(boolean collapsed) {
        text.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        arrowDown.setVisibility(collapsed ? View.VISIBLE : View.GONE);
        arrowUp.setVisibility(collapsed ? View.GONE : View.VISIBLE);
    }
}
