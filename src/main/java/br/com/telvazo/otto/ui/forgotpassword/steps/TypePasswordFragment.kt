/*
 * Runs another step of the forgot-password flow, using the same activity-scoped view model as
 * CpfFragment. The continue button sends the new password and its confirmation to
 * onTypePasswordContinue. The view model replies through three streams: isError marks both fields,
 * isContinueButtonLoading drives the button, and showSuccessMessage shows a toast on the hosting
 * activity.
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
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import br.com.telvazo.otto.ui.widget.ProgressButton
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.showToast
import br.com.telvazo.otto.utils.extensions.str

class TypePasswordFragment : Fragment() {

    private lateinit var viewModel: ForgotPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup uses the activity and the same factory as CpfFragment, so both fragments
        // share one instance while they are hosted by the same activity.
        activity?.let {
            viewModel = ViewModelProviders.of(it,
                    AppInjector.getForgotPasswordViewModelFactory()).get(ForgotPasswordViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_pass_step3_type_password, container,
                false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requestFocus()
        setListeners()
        setObservers()
    }

    private fun setListeners() {
        view!!.findViewById<ProgressButton>(R.id.continueBtn).setOnClickListener {
            // Both texts are read when the button is clicked, and this fragment does no comparison
            // or validation of its own before the call.
            viewModel.onTypePasswordContinue(view!!.findViewById<AppTextInputLayout>(R.id.passwordEt).text,
                    view!!.findViewById<AppTextInputLayout>(R.id.confirmPasswordEt).text)
        }
    }

    private fun setObservers() {
        // One error value is written to both fields at once, so whatever message it carries, or
        // its clearing, applies to each.
        viewModel.isError.observe(viewLifecycleOwner, Observer {
            view!!.findViewById<AppTextInputLayout>(R.id.passwordEt).error = it
            view!!.findViewById<AppTextInputLayout>(R.id.confirmPasswordEt).error = it
        })
        // These observers follow the view's lifecycle, so a new view does not add more.
        viewModel.isContinueButtonLoading.observe(viewLifecycleOwner, Observer { loading ->
            view!!.findViewById<ProgressButton>(R.id.continueBtn).isLoading = loading
        })
        // The emitted value is ignored, so every emission shows the toast. Nothing is shown if the
        // fragment is not attached to an activity.
        viewModel.showSuccessMessage.observe(viewLifecycleOwner, Observer {
            activity?.let {
                it.showToast(it.str(R.string.forgot_password_success_message))
            }
        })
    }
}
