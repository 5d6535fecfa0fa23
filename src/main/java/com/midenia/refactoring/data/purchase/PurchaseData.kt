/*
 * Mutable record of one purchase that Gson fills from JSON, with each SerializedName tying a
 * property to its JSON key. Keys absent from the JSON leave these initial values in place.
 */
package com.midenia.refactoring.data.purchase

import com.google.gson.annotations.SerializedName

class PurchaseData {
    @SerializedName("orderId")
    var orderId: String? = null
    @SerializedName("productId")
    var productId: String? = null
    @SerializedName("purchaseTime")
    var purchaseTime: Long = 0
    @SerializedName("purchaseState")
    var purchaseState: Int = 0
    @SerializedName("purchaseToken")
    var purchaseToken: String? = null

    /**
     * Codes to compare with purchaseState. Its initial 0 equals PURCHASED.
     */
    companion object {
        const val PURCHASED = 0
        const val CANCELED = 1
        const val REFUNDED = 2
    }
}
