/*
 * Starts or skips an intro, gives its current item, closes items and reports the last one.
 */
package com.midenia.refactoring.interactor.intro;

import com.midenia.refactoring.data.intro.IntroItem;

public interface IntroInteractor {
    IntroItem getCurrentIntroItem();

    IntroItem onIntroClosed();

    void startIntro();

    void skipIntro();

    boolean isLastItem();
}
