/*
 * Shows a screen of buttons, each of which passes a fixed package id to Utils.launchMarket and
 * logs a matching Answers custom event. The framework calls onCreateView to inflate the layout,
 * then onViewCreated sets the header title, hides the header's action button and wires the six
 * click listeners. The presenter is built through createPresenter from the navigator alone and
 * holds no screen logic of its own.
 */
package com.midenia.refactoring.presentation.main.otherapps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.theorytest.utils.Utils
import kotlinx.android.synthetic.main.fragment_other_apps.*

class OtherAppsFragment : HeaderFragment<OtherAppsContract.Presenter>(), OtherAppsContract.View {

    override fun createPresenter(navigator: Navigator): OtherAppsContract.Presenter {
        return OtherAppsPresenter(navigator)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_other_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic button references resolve against the view returned by onCreateView, so
        // the listeners can only be attached from here on. header must already be non-null after
        // super.onViewCreated, or the !! throws.
        header!!.setTitle(getString(R.string.Theory_test))
        header!!.hideActionButton()
        car_button.setOnClickListener {
            Utils.launchMarket(context, "com.midenia.carlite")
            Answers.getInstance().logCustom(CustomEvent("highway.theory_test.car"))
        }
        motorcycle_button.setOnClickListener {
            Utils.launchMarket(context, "com.midenia.motolite")
            Answers.getInstance().logCustom(CustomEvent("highway.theory_test.motorcycle"))
        }
        lgv_button.setOnClickListener {
            Utils.launchMarket(context, "com.midenia.lgvlite")
            Answers.getInstance().logCustom(CustomEvent("highway.theory_test.lgv"))
        }
        pcv_button.setOnClickListener {
            Utils.launchMarket(context, "com.midenia.pcvlite")
            Answers.getInstance().logCustom(CustomEvent("highway.theory_test.pcv"))
        }
        adi_button.setOnClickListener {
            Utils.launchMarket(context, "com.midenia.adi")
            Answers.getInstance().logCustom(CustomEvent("highway.theory_test.adi"))
        }
        hpt_button.setOnClickListener {
            Utils.launchMarket(context, "com.deepriver.videolite")
            Answers.getInstance().logCustom(CustomEvent("highway.theory_test.hpt"))
        }
    }

    companion object {
        fun newInstance() = OtherAppsFragment()
    }
}
