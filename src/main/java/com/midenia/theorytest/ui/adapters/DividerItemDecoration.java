package com.midenia.theorytest.ui.adapters;

import android.content.Context;

/**
 * A divider between list rows; orientation is RecyclerView's HORIZONTAL (0) or VERTICAL (1).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
