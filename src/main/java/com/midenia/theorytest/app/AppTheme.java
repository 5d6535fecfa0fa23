package com.midenia.theorytest.app;

import com.midenia.carlite.R;

/**
 * The app's themes, stored by ordinal; each holds its style resource.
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
