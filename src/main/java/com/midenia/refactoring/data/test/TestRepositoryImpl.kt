/*
 * Stores created tests in memory under sequential integer IDs for later lookup.
 */
package com.midenia.refactoring.data.test

import com.midenia.refactoring.data.test.model.TestModel

class TestRepositoryImpl : TestRepository {

    private val testsMap: MutableMap<Int, TestModel> = mutableMapOf()

    override fun createTest(questions: List<String>): Int {
        val testModel = TestModel(questions)
        // No entry is ever removed, so the current size is the next free ID.
        val testId = testsMap.size
        testsMap[testId] = testModel
        return testId
    }

    override fun getTestModel(testId: Int): TestModel? = testsMap[testId]
}
