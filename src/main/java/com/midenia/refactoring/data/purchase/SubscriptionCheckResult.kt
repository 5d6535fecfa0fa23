package com.midenia.refactoring.data.purchase

/**
 * What Subscription.checkState finds in the stored subscription record.
 */
sealed class SubscriptionCheckResult

object Valid : SubscriptionCheckResult()
object Expired : SubscriptionCheckResult()
object DateManipulation : SubscriptionCheckResult()
object NonExist : SubscriptionCheckResult()
