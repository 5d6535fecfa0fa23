/*
 * Keeps referral counts in a Firebase Realtime Database and makes and reads Firebase Dynamic Links
 * that carry a sender's device id. Each device's node under referrals/<app key> holds a
 * ';'-separated list of the device ids that arrived through its link. The constructor listens to
 * this device's node and reports the count. makeDynamicLink puts this device's id in a short link.
 * handleDynamicLink takes the sender id from an incoming link and sendInstallation appends this
 * device to that sender's list. If the package has no entry in IosAppsInfo.info, referralsDb is
 * null and no database work runs.
 */
package com.midenia.refactoring.data.referral

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import arrow.core.Either
import arrow.core.left
import arrow.core.right

import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.analytics.Analytics
import com.midenia.refactoring.data.analytics.UserReceivedFreeReferralTopic
import com.midenia.refactoring.data.device.DeviceService
import com.midenia.refactoring.data.preferences.Preferences
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ReferralServiceImpl(
  private val context: Context,

  private val deviceService: DeviceService,
  private val preferences: Preferences,
  private val accessService: AccessService,
  private val analytics: Analytics
  ) : ReferralService {

  /**
   * Query parameter used both when building and when reading links, so the two sides must use the
   * same name.
   */
  private val senderIdParam = "sender_id"
  // One database key: none of / . # $ [ ] nor control characters
  private val senderIdForm = Regex("[^/.#$\\[\\]\\x00-\\x1F\\x7F]+")
  /**
   * Set to the sender id when the sender-node read is cancelled, and reset to an empty string
   * after the list is written.
   */
  private val referralSenderIdKey = "referralSenderIdKey"
  private val dbName = "referrals"

  /**
   * Dots are not allowed in database keys, so "com.example.app" becomes "com_example_app". It is
   * null when the package has no entry in the table.
   */
  private val appDbName: String? by lazy {
    IosAppsInfo.info[context.packageName]?.bundleId?.replace(".", "_")
  }

    /**
     * Points at referrals/<appDbName>. It is evaluated lazily, and only when appDbName exists.
     */
    private val referralsDb: DatabaseReference? by lazy {
        appDbName?.let {
            val db = FirebaseDatabase.getInstance().reference
            db.child(dbName).child(it)
        }
    }

    init {
        // The listener stays attached for the life of the service and fires again on every change
        // to this device's node.
        referralsDb?.child(deviceService.uuid)?.let {
            it.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val referralsString = dataSnapshot.value as? String ?: ""
                    // For example, "a;b;;a" splits to a, b, "", a; the filter drops the empty
                    // entry and distinct leaves 2. A missing or non-string value gives "", so the
                    // count is 0.
                    val referralsCount = referralsString.split(";").filter { it.isNotEmpty() }.distinct().size
                    if (referralsCount > 0) {
                      analytics.logEvent(UserReceivedFreeReferralTopic(referralsCount))
                    }
                    // Runs even for 0, so a cleared node also resets the stored count.
                    accessService.setNumberOfReferrals(referralsCount)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // Database error happened, ignore.
                }
            } )
        }
    }

    /**
     * Suspends until one of the Task's success, cancel or failure listeners resumes the
     * continuation. Errors come back as a Left message.
     */
    override suspend fun makeDynamicLink() : Either<String, Uri> = suspendCoroutine {cont ->
        val packageName = context.packageName
        val info = IosAppsInfo.info[packageName]

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.sample-site.example/referral?$senderIdParam=${deviceService.uuid}"))
                .setDomainUriPrefix("https://share-links.example")
                .setIosParameters(
                        DynamicLink.IosParameters.Builder(info?.bundleId ?: "")
                                .setAppStoreId(info?.appStoreId ?: "")
                                .build()
                        )
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder(context.packageName).build())
                .buildShortDynamicLink()
                .addOnSuccessListener { result ->
                    val shortLink = result.shortLink
                    // A successful task can still carry no short link, and that case is returned
                    // as a failure.
                    if (shortLink != null)
                        cont.resume(shortLink.right())
                    else
                        cont.resume("Failed to get sharing link".left())
                }
                .addOnCanceledListener {
                    cont.resume("Sharing app link canceled".left())
                }
                .addOnFailureListener {
                    cont.resume("Failed to get sharing link".left())
                }
    }

    override fun handleDynamicLink(intent: Intent, activity: Activity) {
        // Listeners are registered against the activity, so Play services detaches them when the
        // activity stops.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(activity, object : OnSuccessListener<PendingDynamicLinkData> {
                override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                    // With no pending link, for example a normal app launch, nothing happens.
                    pendingDynamicLinkData?.let {
                        val deepLink= it.link
                        deepLink?.let {
                            // Only another device's id, as one plain database key, is credited.
                            it.getQueryParameter(senderIdParam)?.takeIf { it != deviceService.uuid && it.matches(senderIdForm) }?.let {
                                sendInstallation(it)
                            }
                        }
                    }
                }
            })
            .addOnFailureListener(activity) { e -> Log.e("ReferralServiceImpl", "getDynamicLink:onFailure", e) }
    }

    /**
     * Reads the sender's list once, then writes it back with this device added.
     */
    private fun sendInstallation(senderId: String) {
        referralsDb?.let { referralsRoot ->
            val newReferralRef = referralsRoot.child(senderId)
            if (newReferralRef != null) {
                newReferralRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        preferences.changeValue(referralSenderIdKey, senderId)
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val referrals = (dataSnapshot.value as? String)
                        val newReferrals = referrals?.run {
                            // For example, "x;y" with uuid z becomes "x;y;z". If z is already
                            // listed the value stays the same, so opening the same link again does
                            // not add a duplicate.
                            if (!split(";").contains(deviceService.uuid)) {
                                this + ";" + deviceService.uuid
                            } else this
                        } ?: deviceService.uuid
                        newReferralRef?.setValue(newReferrals)
                        preferences.changeValue(referralSenderIdKey, "")
                    }
                })
            }
        }
    }
}
