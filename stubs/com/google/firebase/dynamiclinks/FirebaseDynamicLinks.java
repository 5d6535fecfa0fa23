// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), which no Maven
// registry serves. Links are built locally (see DynamicLink) and read back from the data of the
// intent that opened the app: its "link" query parameter is the deep link. The answers are real
// com.google.android.gms.tasks Tasks (play-services-tasks), already complete.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    static final String LINK_PARAMETER = "link";

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** Succeeds with null when the intent was not opened through a dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data != null && data.isHierarchical() ? data.getQueryParameter(LINK_PARAMETER) : null;
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
