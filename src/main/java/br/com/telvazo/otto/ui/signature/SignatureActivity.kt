/*
 * Collects a handwritten signature and submits it through SignatureViewModel. onCreate passes the
 * intent extras to the view model, then wires the listeners and observers. The pad's callbacks
 * keep hasSignature up to date, and that flag decides whether the continue button saves. Saving
 * writes the pad bitmap to a file and hands it to the view model. The view model's loading,
 * success and error events then drive the button spinner, a completion dialog that leads to
 * history, or a snackbar with a retry.
 */
package br.com.telvazo.otto.ui.signature

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.historic.createHistoryIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.bitmapToFile
import br.com.telvazo.otto.utils.extensions.showSnack
import br.com.telvazo.otto.utils.extensions.showToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import br.com.telvazo.otto.utils.extensions.str

import com.github.gcacace.signaturepad.views.SignaturePad

import kotlinx.android.synthetic.main.activity_signature.*

import java.io.File

class SignatureActivity : BaseActivity() {

    /**
     * Set true by the pad's onSigned callback and false by onClear. continueBtn only saves while
     * it is true.
     */
    private var hasSignature = false

    /**
     * The provider returns the same instance for this activity across configuration changes. The
     * factory from AppInjector builds it with its repository.
     */
    private val viewModel: SignatureViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getSignatureViewModelFactory()).get(SignatureViewModel::class.java)
    }

    /**
     * SIGNATURE_EXTRAS names the nested Bundle inside the intent extras. The other two keys are
     * read from inside that nested bundle by SignatureViewModel.setData.
     */
    companion object {
        const val SIGNATURE_EXTRAS = "signatureExtras"
        const val CLIENT_NAME_KEY = "clientNameKey"
        const val IS_SERVICE_DONE_KEY = "isServiceDoneKey"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        setToolbar(str(R.string.signature_title), true)
        // If the nested bundle is missing, the order id stays unset, and saveSignature later
        // reports that as an upload error.
        viewModel.setData(intent?.extras)
        setListeners()
        setObservers()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_signature, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.cleanAc -> {
                // Returning true marks the menu event as handled, so it is not passed to the
                // superclass.
                signaturePad.clear()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setListeners() {
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onClear() {
                hasSignature = false
            }

            override fun onStartSigning() {}

            override fun onSigned() {
                hasSignature = true
            }
        })
        // Without a signature, only a toast is shown and nothing is written or sent.
        continueBtn.setOnClickListener {
            if (hasSignature) {
                saveSignature()
            } else {
                showToast(getString(R.string.signature_no_signature_error))
            }
        }
    }

    private fun setObservers() {
        viewModel.clientName.observe(this, Observer { clientName ->
            clientNameTv.text = clientName
        })
        // While an upload runs, the button shows its loading state and the pad is disabled. Both
        // are restored when isLoading turns false after success or failure.
        viewModel.isLoading.observe(this, Observer { isLoading ->
            continueBtn.setLoading(isLoading)
            signaturePad.isEnabled = !isLoading
        })
        viewModel.onUploadSignatureSuccess.observe(this, Observer {
            // The dialog's history button opens the history screen and finishes this activity, so
            // the back button does not return to the submitted form.
            SignatureDialog(this, {
                openHistory()
                finish()
            }).show()
        })
        // Validation failures from the view model also arrive here. The retry action calls
        // saveSignature again, which exports the pad's current bitmap anew.
        viewModel.onUploadSignatureError.observe(this, Observer { error ->
            coordinatorLayout.showSnack(
                    error,
                    str(R.string.snack_error_try_again_msg),
                    {
                        saveSignature()
                    },
                    false
            )
        })
    }

    private fun saveSignature() {
        val signature: File = bitmapToFile(signaturePad.signatureBitmap, "signature")
        viewModel.saveSignature(signature)
    }

    private fun openHistory() {
        startActivitySlideTransition(createHistoryIntent())
    }
}
