/*
 * Marker type shared by the screen views; it declares no members.
 */
package com.midenia.refactoring.presentation.base

interface BaseView
