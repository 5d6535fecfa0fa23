package com.midenia.theorytest.ui.test;

import com.midenia.refactoring.presentation.BaseActivity;

/**
 * A test screen whose question pages (QuestionFragment) take its interactor.
 */
public abstract class TestActivity extends BaseActivity implements TestInteractorProvider {
}
