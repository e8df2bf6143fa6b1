/*
 * Full-window completion dialog shown after a signature upload succeeds. Its history button runs
 * the caller's callback first and then dismisses itself. In SignatureActivity, that callback opens
 * history and finishes the activity.
 */
package br.com.telvazo.otto.ui.signature

import android.content.Context
import android.os.Bundle

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseDialog

import kotlinx.android.synthetic.main.dialog_signature.*

class SignatureDialog(context: Context,
                      private val onHistoricButtonClickListener: () -> Unit
) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_signature)
        setLayoutToMatchWindowSize()
        historicBtn.setOnClickListener {
            this.onHistoricButtonClickListener()
            this.dismiss()
        }
    }
}
