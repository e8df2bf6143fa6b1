/*
 * Runs the validation-code step of a password reset: four text fields take one digit each, and
 * focus moves forward as each field is filled. The Continue button joins the digits and sends them
 * to a ForgotPasswordViewModel, and the resend link asks that view model for a new code. Observers
 * then update the screen from the view model's state: error toasts, the user's email, the button's
 * loading spinner and the resend countdown. The view model must be set in onCreate before
 * onViewCreated wires the listeners and observers.
 */
package br.com.telvazo.otto.ui.forgotpassword.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.forgotpassword.ForgotPasswordViewModel
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.showToast
import br.com.telvazo.otto.utils.extensions.str
import br.com.telvazo.otto.utils.extensions.addTextWatcherDebounce

import kotlinx.android.synthetic.main.fragment_forgot_pass_step2_validation_code.view.*

class ValidationCodeFragment : Fragment() {

    private lateinit var viewModel: ForgotPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // The view model is scoped to the host activity, not to this fragment, so its state,
            // such as the running countdown, lasts as long as the activity does.
            viewModel = ViewModelProviders.of(
                it,
                AppInjector.getForgotPasswordViewModelFactory()
            )
                .get(ForgotPasswordViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_forgot_pass_step2_validation_code,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and observers are set up only here because they reach the widgets through
        // view!!, which is non-null only once the view exists.
        setListeners()
        setObservers()
        view.requestFocus()
    }

    private fun setListeners() {
        // Each watcher is debounced by 200 and moves focus on only when the field is non-empty.
        // The fourth field has no watcher, so focus stays there.
        view!!.number1Et.addTextWatcherDebounce(200) {
            if (it.isNotEmpty()) {
                view!!.number2Et.requestFocus()
            }
        }

        view!!.number2Et.addTextWatcherDebounce(200) {
            if (it.isNotEmpty()) {
                view!!.number3Et.requestFocus()
            }
        }

        view!!.number3Et.addTextWatcherDebounce(200) {
            if (it.isNotEmpty()) {
                view!!.number4Et.requestFocus()
            }
        }

        view!!.continueBtn.setOnClickListener {
            // The digits are joined in field order, so 1, 2, 3 and 4 give "1234". An empty field
            // adds nothing, which makes the string shorter.
            viewModel.onValidationCodeContinue(
                "${view!!.number1Et.text}${view!!.number2Et.text}${view!!.number3Et.text}${view!!.number4Et.text}"
            )
        }

        view!!.resendCodeTv.setOnClickListener {
            viewModel.onValidationCodeResendCode()
        }
    }

    private fun setObservers() {
        // Observers use viewLifecycleOwner so they stop when the view is destroyed. On an error,
        // focus goes back to the first digit for re-entry.
        viewModel.isError.observe(viewLifecycleOwner, Observer {
            activity?.showToast(it)
            view!!.number1Et.requestFocus()
        })

        viewModel.userEmail.observe(viewLifecycleOwner, Observer {
            view!!.emailTv.text = it
        })

        viewModel.isContinueButtonLoading.observe(viewLifecycleOwner, Observer {
            view!!.continueBtn.setLoading(it)
        })

        // 0 enables resending; any other value shows the countdown, with a plural suffix unless it is 1
        viewModel.resendValidationCodeTimer.observe(viewLifecycleOwner, Observer { timer ->
            when (timer) {
                // The countdown format receives the number and a suffix, so 1 gives the suffix ""
                // while 5 gives "s".
                1 -> {
                    activity?.let {
                        view!!.resendCodeTv.text =
                            String.format(
                                it.str(
                                    R.string.forgot_password_countdown
                                ), timer, ""
                            )
                    }
                    // The link is made unclickable so that taps during the countdown cannot
                    // request another code.
                    view!!.resendCodeTv.isClickable = false
                }
                0 -> {
                    // If there is no activity, the text falls back to empty.
                    view!!.resendCodeTv.text = activity?.str(
                        R.string.forgot_password_resend_code
                    ) ?: ""
                    view!!.resendCodeTv.isClickable = true
                }
                else -> {
                    activity?.let {
                        view!!.resendCodeTv.text =
                            String.format(
                                it.str(
                                    R.string.forgot_password_countdown
                                ), timer, "s"
                            )
                    }
                    view!!.resendCodeTv.isClickable = false
                }
            }
        })
    }
}
