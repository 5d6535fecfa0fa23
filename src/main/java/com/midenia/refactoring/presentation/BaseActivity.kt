/*
 * Base activity that applies the theme from Utils.getTheme before creation. It exposes the
 * application's AppModule and an intro-based back-press lock to subclasses.
 */
package com.midenia.refactoring.presentation

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.di.AppModule
import com.midenia.refactoring.presentation.main.view.intro.IntroView
import com.midenia.theorytest.utils.Utils

open class BaseActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so that views inflated afterwards use it.
    val theme = Utils.getTheme(this)
    setTheme(theme.theme)
    super.onCreate(savedInstanceState)
  }

  protected val appModule: AppModule
    get() = (application as DeepRiverApplication).appModule

  protected val isBackPressedLocked: Boolean
    get() = IntroView.isIntroShowing(this)
}
