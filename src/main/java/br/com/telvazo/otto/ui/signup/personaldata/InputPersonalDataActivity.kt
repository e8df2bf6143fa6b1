/*
 * Collects a new user's personal data on a signup screen and submits it through
 * InputPersonalDataViewModel. onCreate inflates the layout, gathers the input fields, then wires
 * the button click and the view-model observers. A click validates the fields in order and checks
 * locally that the two passwords match before passing the texts to onClickNext. The view model
 * answers through three observed events: loading toggles the button state, an error shows a toast,
 * and success finishes the screen with RESULT_OK.
 */
package br.com.telvazo.otto.ui.signup.personaldata

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.showErrorToast
import kotlinx.android.synthetic.main.activity_input_personal_data.*

class InputPersonalDataActivity : BaseActivity() {

    // Built lazily on first access, which happens in setObservers during onCreate, through the
    // factory from AppInjector so the repository is supplied.
    private val viewModel: InputPersonalDataViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getInputPersonalDataViewModelFactory()).get(
                InputPersonalDataViewModel::class.java)
    }

    private var inputs = arrayOf<AppTextInputLayout>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_personal_data)

        setToolbar("", true)

        // Filled only after setContentView because the synthetic view references resolve against
        // the inflated layout; this order is the order validation runs in.
        inputs = arrayOf(
                signupPersonalDataNameEt,
                signupPersonalDataCpfEt,
                signupPersonalDataPhoneEt,
                signupPersonalDataEmailEt,
                signupPersonalDataCnpjEt,
                signupPersonalDataPassEt,
                signupPersonalDataConfirmPassEt
        )

        setListeners()
        setObservers()
    }

    private fun setListeners() {
        signupPersonalDataBtn.setOnClickListener {
            if (allFieldsValid()) {
                viewModel.onClickNext(
                        name = signupPersonalDataNameEt.text,
                        cpf = signupPersonalDataCpfEt.text,
                        phone = signupPersonalDataPhoneEt.text,
                        email = signupPersonalDataEmailEt.text,
                        cnpj = signupPersonalDataCnpjEt.text,
                        password = signupPersonalDataPassEt.text
                )
            }
        }
    }

    // Returns at the first invalid field, so the fields after it are not validated on that click.
    // The password match is checked only once every field passes, and a mismatch shows a toast.
    private fun allFieldsValid(): Boolean {
        inputs.forEach {
            it.validate()
            if (!it.isFieldValid()) return false
        }
        if (signupPersonalDataPassEt.text != signupPersonalDataConfirmPassEt.text) {
            this@InputPersonalDataActivity.showErrorToast(getString(R.string.passwords_dont_match))
            return false
        }
        return true
    }

    private fun setObservers() {
        viewModel.apply {
            displayLoading.observe(this@InputPersonalDataActivity, Observer<Boolean> { setLoading(it) })
            errorListener.observe(this@InputPersonalDataActivity, Observer { errorMessage -> this@InputPersonalDataActivity.showErrorToast(errorMessage) })
            onSuccessListener.observe(this@InputPersonalDataActivity, Observer {
                setResult(Activity.RESULT_OK)
                finish()
            })
        }
    }

    fun setLoading(loading: Boolean) {
        signupPersonalDataBtn.setLoading(loading)
    }

}
