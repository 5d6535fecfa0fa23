package com.midenia.theorytest.ui.utils;

import android.content.Context;

import com.midenia.theorytest.R;

/**
 * Drawables of the topic and case study lists.
 */
public class ResHelper {

    /**
     * The drawable named by the topic's picture. Selected and unselected rows share it; the lists
     * dim unselected rows.
     */
    public static int getTopicIcon(Context context, boolean isSelected, String picture) {
        return context.getResources().getIdentifier(picture.toLowerCase(), "drawable", context.getPackageName());
    }

    public static int getListItemBackground(Context context, boolean isSelected) {
        return isSelected ? R.drawable.list_item_selected_background : R.drawable.list_item_background;
    }
}
