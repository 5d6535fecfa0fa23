/*
 * Tracks progress through an ordered intro tutorial and saves the current step index and a started
 * flag in Preferences. The fixed step list is filtered once, during construction, against the menu
 * repository's actions, so a menu-linked step appears only if its action is in the menu.
 * getCurrentIntroItem loads or initialises the index, onIntroClosed moves it forward and saves it,
 * and skipIntro and resetIntro move it to the finished or uninitialised state. Negative indexes,
 * indexes past the end and a disabled tutorial resource flag all yield NoItem.
 */
package com.midenia.refactoring.data.intro

import android.content.Context

import com.midenia.carlite.R
import com.midenia.refactoring.data.menu.MenuRepository
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.data.preferences.Preferences

class IntroRepoImpl(
    private val context: Context,
    private val preferences: Preferences,
    private val menuRepository: MenuRepository
) : IntroRepo {

    /**
     * Cached copy of the saved started flag; null means it has not been read from preferences yet.
     */
    private var isIntroStarted: Boolean? = null
    private val currentIntroIndexKey = "introRepo.currentIntroIndexKey"
    private val isIntroStartedKey = "introRepo.isIntroStartedKey"

    /**
     * Step order matters: the saved index is a position in the filtered form of this list, so
     * inserting or reordering entries changes which step a stored index points to.
     */
    private val list = listOf(
        GeneralIntroItem("topicsStart"),
        GeneralIntroItem("topicsHelp"),
        GeneralIntroItem("topicsOverview"),
        GeneralIntroItem("topicsSelection"),
        GeneralIntroItem("topicsNext"),
        GeneralIntroItem("practiceSettingsQuestionTypeSelection"),
        GeneralIntroItem("practiceSettingsAutoMove"),
        GeneralIntroItem("practiceSettingsTestStart"),
        GeneralIntroItem("testQuestion"),
        GeneralIntroItem("testShowAnswers"),
        GeneralIntroItem("testCorrectAnswer"),
        GeneralIntroItem("testFlag"),
        GeneralIntroItem("testExplain"),
        GeneralIntroItem("testNext"),
        GeneralIntroItem("testHeader"),
        GeneralIntroItem("testFinish"),
        GeneralIntroItem("testResultOverall"),
        GeneralIntroItem("testResultButtons"),
        GeneralIntroItem("testResultAnswer"),
        GeneralIntroItem("testResultExit"),
        GeneralIntroItem("topicAfterTestTopic"),
        GeneralIntroItem("topicAfterTestFlagged"),
        GeneralIntroItem("menu"),

        MenuIntroItem("menuCoach", Action.ShowCoachMode),
        MenuIntroItem("menuMock", Action.ShowMock),
        MenuIntroItem("menuHPT", Action.ShowHptVideos),
        MenuIntroItem("menuCaseStudy", Action.ShowCaseStudies),
        MenuIntroItem("menuHighwayCode", Action.ShowHighwayCode),
        MenuIntroItem("menuSearch", Action.ShowSearch),
        MenuIntroItem("menuNightMode", Action.SwitchDayNightMode),
        MenuIntroItem("menuIntro", Action.ShowIntro),
        MenuIntroItem("menuUpgrade", Action.ShowUpgrade)
    )

    /**
     * Read from resources on first use and then kept for the life of this object.
     */
    private val isTutorialEnabled by lazy {
        context.resources.getBoolean(R.bool.isTutorialEnabled)
    }

    /**
     * Runs during construction, so it must stay below the list declaration. Menu changes made
     * after construction are not reflected here.
     */
    private val filteredItems = getFilteredItems()

    /**
     * Any negative index makes getCurrentIntroItem return NoItem.
     */
    private val indexNotInit = -1
    /**
     * Saved after the last step or a skip. Unlike indexNotInit, it does not trigger
     * re-initialisation while the started flag is true.
     */
    private val indexIntroFinished = -2

    private var currentIntroIndex: Int = indexNotInit

    override fun getCurrentIntroItem(): IntroItem {

        if (!isTutorialEnabled) {
            return NoItem
        }

        // Reloads state when nothing is held in memory or the intro is not marked started. For
        // example, after resetIntro the index is -1 and the flag is false, so initIntroIndex saves
        // 0 and the first step is returned.
        if (currentIntroIndex == indexNotInit || !isIntroStarted()) {
            currentIntroIndex = initIntroIndex()
        }

        return when {
            currentIntroIndex < 0 -> NoItem
            // Covers a saved index that lies past the end of the filtered list, for example when
            // the menu now offers fewer actions than when the index was saved.
            filteredItems.size <= currentIntroIndex -> NoItem
            else -> filteredItems[currentIntroIndex]
        }
    }

    private fun isIntroStarted(): Boolean {
        if (isIntroStarted == null) {
            isIntroStarted = preferences.booleanValue(isIntroStartedKey)
        }
        return isIntroStarted!!
    }

    /**
     * Updates the cache and the stored flag together so that later reads agree with each other.
     */
    private fun setIntroStarted(value: Boolean) {
        isIntroStarted = value
        preferences.changeValue(isIntroStartedKey, value)
    }

    /**
     * On a first start, the flag is set and the index starts at 0. Otherwise the saved index is
     * restored, which may be -2 if the intro was finished or skipped.
     */
    private fun initIntroIndex(): Int {
        return if (!isIntroStarted()) {
            setIntroStarted(true)
            preferences.changeValue(currentIntroIndexKey, 0)
            0
        } else {
            preferences.intValue(currentIntroIndexKey)
        }
    }

    override fun onIntroClosed(): IntroItem {
        // Example: with 30 filtered items, index 29 gives 29+1 >= 30, so -2 is saved and NoItem is
        // returned. Index 5 moves to 6 and returns that item.
        return if (currentIntroIndex + 1 >= filteredItems.size) {
            currentIntroIndex = indexIntroFinished
            preferences.changeValue(currentIntroIndexKey, currentIntroIndex)
            NoItem
        } else {
            currentIntroIndex++
            preferences.changeValue(currentIntroIndexKey, currentIntroIndex)
            filteredItems[currentIntroIndex]
        }
    }

    override fun resetIntro() {
        // Clears only memory and the started flag. The saved index is overwritten with 0 on the
        // next getCurrentIntroItem.
        currentIntroIndex = indexNotInit
        setIntroStarted(false)
    }

    /**
     * Saves the finished marker, so later getCurrentIntroItem calls restore -2 and return NoItem
     * while the started flag stays true.
     */
    override fun skipIntro() {
        currentIntroIndex = indexIntroFinished
        preferences.changeValue(currentIntroIndexKey, currentIntroIndex)
    }

    /**
     * Reads only the in-memory index. For example, with 30 items, index 29 gives true.
     */
    override fun isLastItem(): Boolean {
        return currentIntroIndex + 1 == filteredItems.size
    }

    private fun getFilteredItems(): List<IntroItem> {
        val menuItems = menuRepository.getItems()
        // The actions are collected into a set so each intro step's check is a hash lookup.
        val actions = menuItems.map { it.action }.toHashSet()
        return list.filter {
            // Only menu-linked steps are tested; every other item passes.
            if (it is MenuIntroItem) {
                actions.contains(it.menuAction)
            } else
                true
        }
    }
}
