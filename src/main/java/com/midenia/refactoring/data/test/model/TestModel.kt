/*
 * Holds the list of question strings that make up one test.
 */
package com.midenia.refactoring.data.test.model

data class TestModel(val questions: List<String>) {

}
