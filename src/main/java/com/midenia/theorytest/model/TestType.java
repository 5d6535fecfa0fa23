/*
 * Kinds of test; Test parcels a value by its ordinal, so the constant order matters.
 */
package com.midenia.theorytest.model;

public enum TestType {
    Practice, Mock, CaseStudy, Search
}
