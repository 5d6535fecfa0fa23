/*
 * A single shared ClipItem instance that marks an advertisement slot among clips.
 */
package com.midenia.refactoring.data.hpt.video.model

object AdvertisementItem : ClipItem
