/*
 * Wraps an AccessService and forwards each call to it, turning purchase and sharing events into
 * service updates and a topic's availability into a locked flag.
 */
package com.midenia.theorytest.app;

import android.content.Context;

import com.midenia.refactoring.data.access.AccessService;

/**
 * The older screens' way into AccessService: purchases, subscriptions and free unlocks.
 */
public class AccessManager {

    private final AccessService accessService;

    public AccessManager(Context context, AccessService accessService) {
        this.accessService = accessService;
    }

    public void setSubscriptionValid(boolean isValid) {
        accessService.updateSubscription(isValid);
    }

    public void fullTopicsWerePurchased() {
        accessService.updateFullTopicsPurchased(true);
    }

    public void extraTopicWasUnlockedBySharing() {
        accessService.extraTopicWasUnlockedBySharing();
    }

    public void extraVideosWereUnlockedBySharing() {
        accessService.extraVideosWereUnlockBySharing();
    }

    /**
     * Locked is the inverse of available: true exactly when the service reports the topic
     * unavailable.
     */
    public boolean isLockedTopic(int topicId) {
        return !accessService.isTopicAvailable(topicId);
    }
}
