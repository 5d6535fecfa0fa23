package com.midenia.refactoring.presentation.main.upgrade

import android.content.DialogInterface

/**
 * Initializes a dialog button listener with the appropriate action.
 *
 * @param listener An action to be processed by a message.
 * */
internal class MessageClickListener(
        private val listener: () -> Unit
) : DialogInterface.OnClickListener {

    /**
     * Runs the action for any button; the dialog and button index are ignored.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        listener()
    }
}
