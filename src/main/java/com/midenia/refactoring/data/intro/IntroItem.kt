/*
 * Base type for intro steps, each identified by a string id.
 */
package com.midenia.refactoring.data.intro

abstract class IntroItem(val introId: String)
