/*
 * Defines an intro step that has only an id and is kept whatever the menu contains.
 */
package com.midenia.refactoring.data.intro

class GeneralIntroItem(introId: String) : IntroItem(introId)
