/*
 * Hosts the HPT screens in one container and serves as their navigator. onCreate shows the
 * introduction video only when the activity was started with the intent from
 * intentForIntroduction, and only on a fresh start. back closes the whole activity instead of
 * popping fragments.
 */
package com.midenia.refactoring.presentation.hpt

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.midenia.carlite.R
import com.midenia.refactoring.presentation.hpt.intro.IntroductionVideoFragment

class HptActivity  : AppCompatActivity(), HptNavigator {
    private val hptBackStackName = "hptBackStack"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hpt)

        // After recreation the fragment manager restores the shown fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState != null) return

        // The extra defaults to false, so a launch without it leaves the container empty.
        if (intent.getBooleanExtra(introductionFragmentKey, false))
            replaceFragment(IntroductionVideoFragment.createInstance())
    }

    override fun back() {
        finish()
    }

    private fun replaceFragment(fragment: Fragment) {
        // Clears every entry recorded under hptBackStackName, including the named one, so the new
        // fragment becomes the root.
        supportFragmentManager.popBackStack(hptBackStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    private fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(hptBackStackName)
            .commit()
    }

    companion object {
        private const val introductionFragmentKey = "introductionFragmentKey"

        /**
         * The extra is what makes onCreate pick the introduction fragment.
         */
        fun intentForIntroduction(context: Context) = Intent(context, HptActivity::class.java).apply {
            putExtra(introductionFragmentKey, true)
        }
    }
}
