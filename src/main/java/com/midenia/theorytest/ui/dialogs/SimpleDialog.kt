/*
 * A yes/no style Android dialog fragment whose text and identifiers travel in its arguments
 * bundle. The create factory packs the message, button labels, dialog id, button ids and optional
 * extra data into that bundle. onCreateDialog reads them back, builds an AlertDialog, and has each
 * button report the dialog id, its own button id and the extra data to the host's Listener. The
 * fragment keeps no other state, so an instance must come from create before it is shown.
 */
package com.midenia.theorytest.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class SimpleDialog : DialogFragment() {
    /**
     * The host must implement this, or the cast in onCreateDialog throws ClassCastException.
     */
    interface Listener {
        fun onButtonClicked(dialogId: Int, buttonId: Int, extraData: String?)
    }

    companion object Factory {
        val TAG = "simpleDialog"

        val DEFAULT_DIALOG_ID = 100
        val POSITIVE_BUTTON_ID = 110
        val NEGATIVE_BUTTON_ID = 120

        private val MESSAGE = "message"
        private val POSITIVE_BUTTON = "positiveButton"
        private val NEGATIVE_BUTTON = "negativeButton"
        private val DIALOG_ID = "dialogId"
        private val POSITIVE_BUTTON_ID_KEY = "positiveButtonId"
        private val NEGATIVE_BUTTON_ID_KEY = "negativeButtonId"
        private val EXTRA_DATA_KEY = "extraDataKey"

        /**
         * Example: create("Quit?") gives buttons "Yes" and "No" that report dialog id 100 with
         * button id 110 or 120 and null extra data.
         */
        fun create(
            message: String,
            positiveButton: String = "Yes",
            negativeButton: String = "No",
            dialogId: Int = DEFAULT_DIALOG_ID,
            positiveButtonId: Int = POSITIVE_BUTTON_ID,
            negativeButtonId: Int = NEGATIVE_BUTTON_ID,
            extraData: String? = null
        ): SimpleDialog {
            val dialog = SimpleDialog()

            val bundle = Bundle()
            bundle.putString(MESSAGE, message)
            bundle.putString(POSITIVE_BUTTON, positiveButton)
            bundle.putString(NEGATIVE_BUTTON, negativeButton)
            bundle.putInt(DIALOG_ID, dialogId)
            bundle.putInt(POSITIVE_BUTTON_ID_KEY, positiveButtonId)
            bundle.putInt(NEGATIVE_BUTTON_ID_KEY, negativeButtonId)
            bundle.putString(EXTRA_DATA_KEY, extraData)

            // Keeping the values in arguments rather than in fields lets the framework restore
            // them when it recreates the fragment.
            dialog.arguments = bundle

            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)

        // The host (parent fragment, or else the activity) receives the button clicks
        val listener = if (parentFragment != null)
            parentFragment as Listener
        else
            activity as Listener

        // The values are read once into locals that the click lambdas capture, and arguments!!
        // throws if the instance was made without create.
        val dialogId = arguments!!.getInt(DIALOG_ID)
        val positiveButtonId = arguments!!.getInt(POSITIVE_BUTTON_ID_KEY)
        val negativeButtonId = arguments!!.getInt(NEGATIVE_BUTTON_ID_KEY)
        val extraData = arguments!!.getString(EXTRA_DATA_KEY)

        builder.setMessage(arguments!!.getString(MESSAGE))
        builder.setPositiveButton(arguments!!.getString(POSITIVE_BUTTON)) { _, _ ->
            listener.onButtonClicked(dialogId, positiveButtonId, extraData)
        }
        builder.setNegativeButton(arguments!!.getString(NEGATIVE_BUTTON)) { _, _ ->
            listener.onButtonClicked(dialogId, negativeButtonId, extraData)
        }

        return builder.create()
    }
}
