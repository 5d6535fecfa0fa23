/*
 * Shows an alert dialog whose title, message, button labels and id are carried in the fragment's
 * arguments bundle. The nested Builder fills that bundle, attaches it to a new fragment and shows
 * it. onCreateDialog reads the bundle back whenever the dialog is built. Each button click reports
 * the alert id and a button constant to a Listener, then dismisses the dialog.
 */
package com.midenia.refactoring.presentation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.midenia.carlite.R

class AlertFragment : DialogFragment() {

  interface Listener {
    fun onAlertButtonClicked(alertId: Int, buttonId: Int)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Without an attached context, it falls back to the default DialogFragment dialog instead of
    // building the alert.
    val context = context ?: return super.onCreateDialog(savedInstanceState)
    val builder = AlertDialog.Builder(context)
    if (arguments?.containsKey(titleKey) == true) {
      builder.setTitle(arguments?.getString(titleKey))
    }
    // Missing arguments and a missing id both yield 0, so listeners receive 0 for alerts built
    // without id().
    val id = arguments?.getInt(alertId) ?: 0
    builder.setMessage(arguments?.getString(messageKey))

    // The negative button appears only when its text was supplied.
    arguments?.getString(negativeButtonText)?.let {
      builder.setNegativeButton(it) { _, _ ->
        getClickListener()?.onAlertButtonClicked(id, NEGATIVE_BUTTON_ID)
        dismiss()
      }
    }

    // The positive button is always shown, labelled with the OK string resource when no text was
    // given.
    val positiveButtonText = arguments
      ?.getString(positiveButtonText)
      ?: getString(R.string.OK)

    return builder.setPositiveButton(positiveButtonText) { _, _ ->
      getClickListener()?.onAlertButtonClicked(id, POSITIVE_BUTTON_ID)
      dismiss()
    }.create()
  }

  private fun getClickListener(): Listener? {
    // The parent fragment takes precedence over the activity. If neither implements Listener, a
    // click only dismisses.
    return parentFragment as? Listener ?: activity as? Listener
  }

  class Builder {
    val args: Bundle = Bundle()

    fun id(value: Int): Builder {
      args.putInt(alertId, value)
      return this
    }

    fun title(value: String): Builder {
      args.putString(titleKey, value)
      return this
    }

    fun positiveButtonText(text: String): Builder {
      args.putString(positiveButtonText, text)
      return this
    }

    fun negativeButtonText(text: String): Builder {
      args.putString(negativeButtonText, text)
      return this
    }

    fun message(value: String): Builder {
      args.putString(messageKey, value)
      return this
    }

    fun build(): AlertFragment {
      return AlertFragment().apply { arguments = this@Builder.args }
    }

    fun show(fragmentManager: FragmentManager) {
      this.build().show(fragmentManager, alertFragmentTag)
    }
  }

  companion object {
    /**
     * Passed as buttonId to onAlertButtonClicked so listeners can tell the two buttons apart.
     */
    const val POSITIVE_BUTTON_ID = 1000
    const val NEGATIVE_BUTTON_ID = 1001
    private const val alertFragmentTag = "alertFragmentTag"
    private const val titleKey = "titleKey"
    private const val positiveButtonText = "positiveButtonText"
    private const val negativeButtonText = "negativeButtonText"
    private const val messageKey = "messageKey"
    private const val alertId = "alertId"
  }
}
