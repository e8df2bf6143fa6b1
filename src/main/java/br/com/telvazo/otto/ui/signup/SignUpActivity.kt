/*
 * Shows the sign-up steps as a list and sends the user to the screen of the step that is in
 * progress. onCreate asks the view model to load items for the step number from the intent extra,
 * then sets up the back-to-login link and the LiveData observers. The observers refill the
 * adapter, toggle the progress bar, show dialogs and launch step screens with
 * startActivityForResult. A screen returning RESULT_OK hands its request code back to the view
 * model through onStepFinished.
 */
package br.com.telvazo.otto.ui.signup

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.SignUpStepResponse
import br.com.telvazo.otto.data.remote.models.StepStatus
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.common.createAcceptTermsIntent
import br.com.telvazo.otto.ui.login.createLoginIntent
import br.com.telvazo.otto.ui.signup.documents.createDocumentIntent
import br.com.telvazo.otto.ui.signup.personaldata.createInputPersonalDataIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.OttoBaseDialog
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup
import com.github.ajalt.flexadapter.FlexAdapter
import kotlinx.android.synthetic.main.activity_sign_up.*
import kotlinx.android.synthetic.main.item_signup_step.view.*
import org.jetbrains.anko.backgroundResource

class SignUpActivity : BaseActivity() {

    /**
     * Created on first access with the factory from AppInjector and scoped to this activity by
     * ViewModelProviders, so it outlives configuration changes.
     */
    val viewModel: SignUpViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getSignUpViewModelFactory()).get(SignUpViewModel::class.java)
    }
    /**
     * Built lazily on first use in the list observer, which runs after setContentView, so
     * signUpStepsRv already exists when the apply block attaches it.
     */
    private val adapter: FlexAdapter<SignUpStepResponse> by lazy {
        FlexAdapter<SignUpStepResponse>().apply {
            register<SignUpStepResponse>(R.layout.item_signup_step) { signupStepResponse, view, _ ->
                view.signUpStepTitleTv.text = signupStepResponse.title
                view.signUpStepNumberTv.text = signupStepResponse.position.toString()
                // Each row is bound by status: COMPLETED shows the check and hides the number,
                // IN_PROGRESS shows the button, and only DISABLED gets the black stroked
                // background.
                view.signUpStepChecked.setVisible(signupStepResponse.status == StepStatus.COMPLETED)
                view.signUpStepBtn.setVisible(signupStepResponse.status == StepStatus.IN_PROGRESS)
                view.signUpStepNumberTv.setVisible(signupStepResponse.status != StepStatus.COMPLETED, true)
                view.signUpStepNumberTv.backgroundResource =
                    when (signupStepResponse.status) {
                        StepStatus.DISABLED -> R.drawable.bg_full_rounded_stroke_black
                        else -> R.drawable.bg_rounded_corners_accent
                    }
                // Only an in-progress row reacts to taps, from either the row or its button; other
                // statuses keep the button hidden.
                if (signupStepResponse.status == StepStatus.IN_PROGRESS) {
                    view.setOnClickListener { viewModel.onStepClicked(signupStepResponse) }
                    view.signUpStepBtn.setOnClickListener { viewModel.onStepClicked(signupStepResponse) }
                } else {
                    // Rows are recycled, so clearing the listener keeps a reused row from holding
                    // the click handler of an earlier in-progress step.
                    view.setOnClickListener(null)
                }
            }
            // Nested scrolling is turned off on the list before setup(this) hands it this adapter.
            ViewCompat.setNestedScrollingEnabled(signUpStepsRv, false)
            signUpStepsRv.setup(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        setToolbar("", true)
        // Falls back to step 1 when the extra is absent; the key matches the one set by
        // createSignUpIntent.
        viewModel.loadItems(intent.getIntExtra("br.com.telvazo.otto.EXTRA_ITEM", 1))
        setViews()
        setListeners()
        setObservers()
    }

    private fun setViews() {
        val backToLogin = getString(R.string.signup_back_to_login)
        SpannableString(backToLogin).apply {
            val underlineSpan = UnderlineSpan()
            // The span covers the whole text, from 0 to length, so the entire link is underlined.
            setSpan(underlineSpan, 0, length, 0)
            signupBackToLoginBtn.text = this
        }
    }

    /**
     * finish() after starting login removes this screen from the back stack.
     */
    private fun setListeners() = with(signupBackToLoginBtn) { setOnClickListener { this@SignUpActivity.startActivity(createLoginIntent()).also { finish() } } }

    private fun setObservers() = with(viewModel) {
        signupItemsList.observe(this@SignUpActivity, Observer {
            // Each emitted list replaces the adapter contents completely rather than being merged
            // with them.
            adapter.items().clear()
            adapter.items().addAll(it)
        })
        openGenericScreenListener.observe(this@SignUpActivity, Observer { openGenericScreen(it) })
        openPersonalDataScreenListener.observe(this@SignUpActivity, Observer { openPersonalDataScreen(it) })
        openDocsScreenListener.observe(this@SignUpActivity, Observer { openDocumentsScreen(it) })
        isLoading.observe(this@SignUpActivity, Observer { progressBar.setVisible(it) })
        // dialogListener emits a string resource id, which getString resolves before the dialog is
        // shown.
        dialogListener.observe(this@SignUpActivity, Observer { OttoBaseDialog(this@SignUpActivity, getString(it), null, "Ok", null, {}).show() })
    }

    /**
     * The step's type code becomes the request code, which onActivityResult passes to the view
     * model to identify which step finished.
     */
    private fun openGenericScreen(stepResponse: SignUpStepResponse) =
        startActivityForResult(
            createAcceptTermsIntent(
                stepResponse.title,
                stepResponse.description,
                true
            ), stepResponse.type.code
        )

    private fun openPersonalDataScreen(stepResponse: SignUpStepResponse) = startActivityForResult(createInputPersonalDataIntent(), stepResponse.type.code)

    private fun openDocumentsScreen(stepResponse: SignUpStepResponse) = startActivityForResult(createDocumentIntent(), stepResponse.type.code)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as RESULT_CANCELED after a back press, leaves the steps
        // unchanged.
        if (resultCode == RESULT_OK) viewModel.onStepFinished(requestCode)
    }
}
