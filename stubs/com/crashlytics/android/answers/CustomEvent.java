// Stand-in for Crashlytics Answers' CustomEvent (com.crashlytics.android.answers), which no Maven
// registry serves.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {
    public CustomEvent(String eventName) {
        super(eventName);
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
