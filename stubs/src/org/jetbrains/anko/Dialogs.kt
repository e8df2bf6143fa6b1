// Stand-in for Anko's Context.alert(message, title, init) (anko-commons): the builder collects the message,
// the optional title and the buttons, and show() builds and shows an android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply {
        setMessage(message)
        if (title != null) setTitle(title)
        if (init != null) init()
    }

/**
 * Each button closes the dialog after its callback runs, like a plain AlertDialog button.
 */
internal class AndroidAlertBuilder(context: Context) : AlertBuilder<AlertDialog> {

    private val builder = AlertDialog.Builder(context)

    fun setMessage(message: CharSequence) {
        builder.setMessage(message)
    }

    fun setTitle(title: CharSequence) {
        builder.setTitle(title)
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}
