/*
 * An interface with no members, so one clip list can mix VideoItem and AdvertisementItem entries.
 */
package com.midenia.refactoring.data.hpt.video.model

interface ClipItem
