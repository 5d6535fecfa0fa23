/*
 * Carries one practice topic's identity, display data, lock and selection flags, and question
 * statistics as one value.
 */
package com.midenia.refactoring.interactor.practice.topics.model

data class TopicInfo(
  val id: Int,
  val name: String,
  val picture: String,
  val isLocked: Boolean,
  val isUnlockedForFree: Boolean,
  val isSelected: Boolean,
  val numberOfQuestions: Int,
  val correctPercent: Int,
)
