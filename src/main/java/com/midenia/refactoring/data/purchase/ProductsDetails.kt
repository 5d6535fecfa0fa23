/*
 * Price info for the subscription and full-version products. Either entry is null when unknown.
 */
package com.midenia.refactoring.data.purchase

data class ProductsDetails(var subscription: ProductInfo? = null,
                           var fullVersion: ProductInfo? = null)
