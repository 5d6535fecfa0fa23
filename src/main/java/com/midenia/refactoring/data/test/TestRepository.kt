/*
 * Creates tests from question lists and fetches a test's model, possibly null.
 */
package com.midenia.refactoring.data.test

import com.midenia.refactoring.data.test.model.TestModel

interface TestRepository {
    fun createTest(questions: List<String>): Int
    fun getTestModel(testId: Int): TestModel?
}
