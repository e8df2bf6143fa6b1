package br.com.telvazo.otto.ui.base

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog

/**
 * Common parent of the app's dialogs. Subclasses set their content in onCreate.
 */
open class BaseDialog(context: Context) : AppCompatDialog(context) {

    /**
     * Stretches the dialog across the screen width, its height following the content. Call it
     * after setContentView; it does nothing while the dialog has no window.
     */
    open fun setLayoutToMatchWindowSize() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
