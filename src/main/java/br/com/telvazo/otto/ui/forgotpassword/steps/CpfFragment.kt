/*
 * Runs one step of the forgot-password flow against a view model shared through the hosting
 * activity. A click on the continue button reads the cpfEt field, passes its text through unmask
 * and calls onCpfContinue. The view model replies through isError, which sets an error on the
 * field and refocuses it, and through isContinueButtonLoading, which toggles the button's loading
 * state.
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
import br.com.telvazo.otto.utils.extensions.unmask

class CpfFragment : Fragment() {

    private lateinit var viewModel: ForgotPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel is assigned only when the fragment is attached to an activity, and both
        // setObservers and the click listener read it.
        activity?.let {
            viewModel = ViewModelProviders.of(it,
                    AppInjector.getForgotPasswordViewModelFactory()).get(ForgotPasswordViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_pass_step1_cpf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requestFocus()
        // Observers are registered here, not in onCreate, because viewLifecycleOwner exists only
        // once the view has been created.
        setObservers()
        this.view!!.findViewById<ProgressButton>(R.id.continueBtn).setOnClickListener {
            val unmaskedCpf = this.view!!.findViewById<AppTextInputLayout>(R.id.cpfEt).text.unmask()
            viewModel.onCpfContinue(unmaskedCpf)
        }
    }

    private fun setObservers() {
        viewModel.isError.observe(viewLifecycleOwner, Observer {
            view!!.findViewById<AppTextInputLayout>(R.id.cpfEt).error = it
            view!!.findViewById<AppTextInputLayout>(R.id.cpfEt).requestFocus()
        })
        viewModel.isContinueButtonLoading.observe(viewLifecycleOwner, Observer { loading ->
            view!!.findViewById<ProgressButton>(R.id.continueBtn).isLoading = loading
        })
    }
}
