/*
 * Shows a full-window dialog with a message, a confirm button, an optional cancel button and a
 * close button. The cancel button is hidden when cancelBtnText is null. Confirm and cancel run
 * their callbacks before dismissing, while close only dismisses. All view wiring happens in
 * onCreate, after the layout is set.
 */
package br.com.telvazo.otto.utils

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseDialog
import br.com.telvazo.otto.utils.extensions.setVisible
import kotlinx.android.synthetic.main.dialog_otto_base.*

class OttoBaseDialog(
    context: Context, val content: String,
    private val cancelBtnText: String?,
    private val confirmBtnText: String,
    private val onDeniedDialog: (() -> Unit)? = null,
    private val onConfirmDialog: () -> Unit
) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the synthetic view references below, which resolve against this content
        // view.
        setContentView(R.layout.dialog_otto_base)
        setLayoutToMatchWindowSize()
        dialogContent.text = content
        dialogCancelBtn.setVisible(cancelBtnText != null)
        dialogCloseBtn.setOnClickListener { dismiss() }

        dialogCancelBtn.apply {
            text = cancelBtnText
            setOnClickListener {
                // The denied callback is optional, so cancel may only dismiss.
                onDeniedDialog?.invoke()
                dismiss()
            }
        }

        dialogConfirmBtn.apply {
            setOnClickListener {
                onConfirmDialog.invoke()
                dismiss()
            }
            text = confirmBtnText
        }
    }

    override fun setLayoutToMatchWindowSize() {
        // Both width and height fill the window.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
