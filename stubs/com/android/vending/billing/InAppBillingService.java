// Stand-in for Google Play's in-app billing service (the service behind
// "com.android.vending.billing.InAppBillingService.BIND"), which no Maven registry serves.
// It answers unpaid: nothing is owned, every product asked for is listed with the store's one price,
// a purchase never starts (no buy intent: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) and nothing
// can be consumed (BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED).
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Every call ignores apiVersion and packageName, which the Play service checks.
 */
public class InAppBillingService extends Service {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** The price of every product in the stand-in store. */
    private static final String PRICE = "£4.99";

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
                return result;
            }
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String sku : skus) {
                    // The Play service's details JSON also holds title, description,
                    // price_amount_micros and price_currency_code, but each entry here holds only
                    // productId, type and price.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICE).toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
