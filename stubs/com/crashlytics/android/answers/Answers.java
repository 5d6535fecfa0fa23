// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers, Fabric usage
// analytics), which no Maven registry serves. Plain stand-in: each event it is given goes to the
// device log under the tag "Answers" and nowhere else.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "custom " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, event.toString());
    }
}
