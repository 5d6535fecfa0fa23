package com.midenia.refactoring.presentation.main.upgrade

import android.view.View

/**
 * Click listener that asks the presenter to consume the purchased products.
 *
 * @param fragment The fragment whose presenter handles the click.
 * */
private class ConsumeClickListener(
        private val fragment: UpgradeFragment
) : View.OnClickListener {

    /**
     * Forwards the click to the fragment's presenter; the clicked view is ignored.
     */
    override fun onClick(v: View) {
        fragment.presenter.onConsumeClick()
    }
}
