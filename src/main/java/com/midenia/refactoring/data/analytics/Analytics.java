package com.midenia.refactoring.data.analytics;

/**
 * Sends app events to the analytics services, unless the user has opted out.
 */
public interface Analytics {
    void logEvent(Event event);

    void enabled(boolean enabled);

    boolean isEnabled();
}
