// Stand-in for Anko's org.jetbrains.anko.AlertBuilder (anko-commons): only the button and show members the
// app calls.
package org.jetbrains.anko

import android.content.DialogInterface
import androidx.annotation.StringRes

interface AlertBuilder<out D : DialogInterface> {

    fun positiveButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun show(): D
}
