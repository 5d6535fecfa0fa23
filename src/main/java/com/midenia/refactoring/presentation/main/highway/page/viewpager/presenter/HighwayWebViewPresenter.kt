/*
 * Drives one web view page. Each resume asks the interactor for the page content and shows it, and
 * each pause cancels pending subscriptions. Clicked links go one of three ways: mailto links open
 * externally, links to the internal host are resolved to a rule and opened through the navigator,
 * and any other link first asks the view for confirmation. The page model's anchor is jumped to
 * once, after the first page load finishes.
 */
package com.midenia.refactoring.presentation.main.highway.page.viewpager.presenter

import com.midenia.refactoring.presentation.main.highway.page.Navigator
import com.midenia.refactoring.presentation.main.highway.page.model.PageModel
import com.midenia.refactoring.presentation.main.highway.page.viewpager.view.View
import com.midenia.refactoring.utils.isMailtoURL
import com.midenia.refactoring.utils.plusAssign
import com.midenia.refactoring.utils.toURL
import com.midenia.theorytest.highwaycode.HighwayInteractor

import io.reactivex.disposables.CompositeDisposable

class HighwayWebViewPresenter(
        val pageModel: PageModel,
        val view: View,
        val navigator: Navigator,
        val interactor: HighwayInteractor
) : Presenter {

    private val internalHost = "internal"

    private var disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Set at the first jump, so later onPageFinished calls, for example after another resume
     * reloads the page, do not jump again.
     */
    private var anchorLoaded = false

    override fun onResume() {
        showPage()
    }

    override fun onPause() {
        // Unlike dispose, clear leaves the container usable for the subscriptions added on the
        // next resume.
        disposable.clear()
    }

    override fun onUrlClicked(url: String) {
        if (url.isMailtoURL()) {
            view.openExternalUrl(url)
        } else {
            val urlHost = url.toURL()?.host
            if (urlHost == internalHost) {
                openInternalUrl(url)
            } else {
                view.showExternalUrlOpeningMessage(url)
            }
        }
    }

    // The last path segment holds the rule number, optionally followed by "#anchor"
    private fun openInternalUrl(url: String) {
        val ruleNumberAnchor = url.substring(url.lastIndexOf("/") + 1)
        // For "12#intro" this gives "12" and "intro"; without a "#" the anchor is null.
        val (ruleNumber, anchor) = if (ruleNumberAnchor.contains("#")) {
            ruleNumberAnchor.split("#").first() to ruleNumberAnchor.split("#").last()
        } else {
            ruleNumberAnchor to null
        }

        disposable += interactor.rule(ruleNumber).subscribe({ (paragraph, section, page) ->
            navigator.openPage(paragraph, section, page, anchor)
        }, { })
    }

    override fun onPageFinished() {
        if (pageModel.anchor != null && !anchorLoaded) {
            anchorLoaded = true
            view.jumpToAnchor(pageModel.anchor)
        }
    }

    override fun onExternalUrlOpeningConfirm(url: String) {
        view.openExternalUrl(url)
    }

    private fun showPage() {
        disposable += interactor.page(pageModel.paragraph, pageModel.section, pageModel.page)
                .subscribe({ page ->
                    view.showPage(page)
                }, { })
    }
}
