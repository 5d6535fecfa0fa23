// Stand-in for Crashlytics Answers' PurchaseEvent (com.crashlytics.android.answers), which no
// Maven registry serves.
package com.crashlytics.android.answers;

/**
 * Has no putItemPrice or putCurrency, which the Answers PurchaseEvent offers.
 */
public class PurchaseEvent extends AnswersEvent {
    public PurchaseEvent() {
        super("purchase");
    }

    public PurchaseEvent putItemName(String itemName) {
        attributes.put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        attributes.put("itemId", itemId);
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        attributes.put("itemType", itemType);
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}
