package com.midenia.theorytest.app;

import com.midenia.carlite.R;

/**
 * The day and night themes, stored by ordinal (see Utils.getTheme).
 */
public enum AppTheme {
    LightTheme(R.style.LightTheme),
    DarkTheme(R.style.DarkTheme);

    private final int theme;

    AppTheme(int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }
}
