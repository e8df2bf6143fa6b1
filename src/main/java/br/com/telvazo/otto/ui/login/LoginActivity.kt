/*
 * Shows the login screen, sends its input to LoginViewModel, and turns that model's events into
 * navigation, loading state, error toasts and password-field visibility. onCreate underlines the
 * forgot-password label and then registers the observers before the click listeners. A sign-in tap
 * first runs validateFields on the visible fields. Only if that passes does it send the unmasked
 * user text and the password text on. Results come back only through observed LiveData, so the
 * activity keeps no login state of its own.
 */
package br.com.telvazo.otto.ui.login

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.forgotpassword.createForgotPasswordIntent
import br.com.telvazo.otto.ui.signup.createSignUpIntent
import br.com.telvazo.otto.ui.splash.createSplashIntent
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import br.com.telvazo.otto.ui.widget.ProgressButton
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import br.com.telvazo.otto.utils.extensions.unmask

class LoginActivity : BaseActivity() {

    /**
     * The model is created on first access, which happens in setObservers during onCreate.
     * ViewModelProviders keeps this instance across configuration changes, and the AppInjector
     * factory builds it.
     */
    private val loginViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getLoginViewModelFactory()).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val forgotPass = SpannableString(getString(R.string.login_forgot_pass))
        // The underline covers every character, from index 0 to the string's length, with no span
        // flags.
        forgotPass.setSpan(UnderlineSpan(), 0, forgotPass.length, 0)
        findViewById<TextView>(R.id.loginForgotPassBtn).text = forgotPass

        setObservers()
        setListeners()
    }

    private fun setObservers() {
        loginViewModel.onLoginSuccessEvent.observe(this, Observer { openSplashScreen() })
        // The value is force-unwrapped, so isLoading must only ever carry true or false, which is
        // what LoginViewModel sets.
        loginViewModel.isLoading.observe(this, Observer { displayLoading(it!!) })
        loginViewModel.errorMessages.observe(this, Observer { displayError(it) })
        loginViewModel.openForgotPasswordEvent.observe(this, Observer { openForgotPasswordScreen() })
        loginViewModel.openSignUpEvent.observe(this, Observer { openSignUpScreen() })
        // This value is also force-unwrapped: true shows the password field after a successful CPF
        // check, and false hides it after a failed one.
        loginViewModel.displayPasswordEvent.observe(this, Observer { showPasswordField(it!!) })
    }

    private fun setListeners() {

        findViewById<ProgressButton>(R.id.loginSigninBtn).setOnClickListener {

            // Invalid input stops here, so the view model is not called and no loading starts.
            // While the password field is hidden its text can be empty, and the view model then
            // checks the CPF instead of signing in.
            if (validateFields())
                loginViewModel.onLoginClicked(
                    findViewById<AppTextInputLayout>(R.id.loginUserEt).text.unmask(),
                    findViewById<AppTextInputLayout>(R.id.loginPasswordEt).text
                )
        }

        findViewById<TextView>(R.id.loginForgotPassBtn).setOnClickListener {

            loginViewModel.onForgotPasswordClicked()
        }

        findViewById<TextView>(R.id.loginSignUpBtn).setOnClickListener {

            loginViewModel.onSignUpClicked()
        }
    }

    private fun openSplashScreen() {

        startActivitySlideTransition(createSplashIntent())
    }

    private fun openForgotPasswordScreen() {

        startActivitySlideTransition(createForgotPasswordIntent())
    }

    private fun openSignUpScreen() {

        startActivitySlideTransition(createSignUpIntent(1))
    }

    private fun showPasswordField(show: Boolean) {

        findViewById<AppTextInputLayout>(R.id.loginPasswordEt).setVisible(show, true)
    }

    private fun displayError(error: String?) {

        displayErrorToast(error)
    }

    private fun displayLoading(loading: Boolean) {

        findViewById<ProgressButton>(R.id.loginSigninBtn).setLoading(loading)
    }

    private fun validateFields(): Boolean {

        // A hidden field ends validation as successful
        listOf(findViewById<AppTextInputLayout>(R.id.loginUserEt),
               findViewById<AppTextInputLayout>(R.id.loginPasswordEt))
            .forEach { field ->

                if (field.visibility != View.VISIBLE) return true

                // Fields are checked in order, and the first invalid one returns false, so the
                // password field is not validated while the user field fails.
                field.validate()

                if (!field.isFieldValid()) return false
            }

        return true
    }
}
