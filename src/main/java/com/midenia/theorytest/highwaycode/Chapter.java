/*
 * Lists the chapters of the highway code book, each with the page it starts on and the string
 * resource id of its title.
 */
package com.midenia.theorytest.highwaycode;

import com.midenia.theorytest.R;

public enum Chapter {

    /**
     * Start pages rise in declaration order, from 1 for the introduction to 114 for the last
     * chapter.
     */
    Introduction(1, R.string.Introduction),
    Chapter1(2, R.string.Chapter1),
    Chapter2(12, R.string.Chapter2),
    Chapter3(15, R.string.Chapter3),
    Chapter4(18, R.string.Chapter4),
    Chapter5(23, R.string.Chapter5),
    Chapter6(25, R.string.Chapter6),
    Chapter7(31, R.string.Chapter7),
    Chapter8(50, R.string.Chapter8),
    Chapter9(67, R.string.Chapter9),
    Chapter10(73, R.string.Chapter10),
    Chapter11(77, R.string.Chapter11),
    Chapter12(82, R.string.Chapter12),
    Chapter13(88, R.string.Chapter13),
    Chapter14(93, R.string.Chapter14),
    Chapter15(94, R.string.Chapter15),
    Chapter16(97, R.string.Chapter16),
    Chapter17(99, R.string.Chapter17),
    Chapter18(100, R.string.Chapter18),
    Chapter19(101, R.string.Chapter19),
    Chapter20(103, R.string.Chapter20),
    Chapter21(111, R.string.Chapter21),
    Chapter22(114, R.string.Chapter22);

    private int startPage;
    /**
     * Holds a string resource id, not the title text; getName returns that id.
     */
    private int name;

    /**
     * Total page count, past the last chapter's start page.
     */
    public static final int NUMBER_OF_PAGES = 132;

    Chapter(int startPage, int nameId) {
        this.startPage = startPage;
        this.name = nameId;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getName() {
        return name;
    }
}
