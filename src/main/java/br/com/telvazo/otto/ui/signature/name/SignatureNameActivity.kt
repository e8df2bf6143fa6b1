/*
 * Shows the client name step of the signature flow. Each edit to the name field is written into
 * the view model's clientName, and the next button passes the activity's intent extras to
 * onNextClick. The view model replies through two one-shot events: an empty name shows an error
 * toast, while a valid one yields a bundle that this activity wraps in a signature intent before
 * finishing.
 */
package br.com.telvazo.otto.ui.signature.name

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.signature.createSignatureIntent
import br.com.telvazo.otto.ui.widget.ProgressButton
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.onTextChanged
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import com.google.android.material.textfield.TextInputEditText

class SignatureNameActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getSignatureNameViewModelFactory())
            .get(SignatureNameViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signature_name)
        setUpListeners()
        setUpObservers()
    }

    private fun setUpObservers() {
        viewModel.run {
            nameIsNullEvent.observe(this@SignatureNameActivity, Observer {
                showErrorToast(getString(R.string.signature_client_name_null_error))
            })
            onNextEvent.observe(this@SignatureNameActivity, Observer {
                startActivitySlideTransition(createSignatureIntent(it))
                // Finishing removes this screen from the back stack, so pressing back does not
                // return to the name step.
                this@SignatureNameActivity.finish()
            })
        }
    }

    private fun setUpListeners() {
        findViewById<ProgressButton>(R.id.signatureNameNextBtn)
            .setOnClickListener { viewModel.onNextClick(intent?.extras) }
        findViewById<TextInputEditText>(R.id.signatureNameEt)
            .onTextChanged { viewModel.clientName.value = it }
    }
}
