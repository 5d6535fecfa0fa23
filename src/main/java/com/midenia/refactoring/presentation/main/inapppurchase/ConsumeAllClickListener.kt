/*
 * Asks the fragment's InAppProducts to consume all products, then shows how many were consumed in
 * a plural-aware message.
 */
package com.midenia.refactoring.presentation.main.inapppurchase

import android.view.View

import com.midenia.carlite.R
import com.midenia.refactoring.utils.plusAssign

private class ConsumeAllClickListener(private val fragment: InAppPurchaseFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // The subscription joins the fragment's disposable, so onPause clears it; count both picks
        // the plural form and fills the message's number.
        fragment.disposable += fragment.inAppProducts.consumeAllProducts()
            // number of products whose consume result code is 0
            .map { res -> res.filter { it == 0 }.size }
            .subscribe { count ->
                val message = fragment.resources.getQuantityString(
                    R.plurals.Consume_all_products_message, count, count
                )
                fragment.showMessage(message)
            }
    }
}
