/*
 * Runs a password recovery flow in one container, showing a CPF step, a validation-code step and a
 * new-password step. The ViewModel decides which step is shown: the activity observes one flag per
 * step and swaps in the matching fragment. The toolbar up button also asks the ViewModel to step
 * back. Two further events end the flow, one leading to login and one to home, and each finishes
 * this activity.
 */
package br.com.telvazo.otto.ui.forgotpassword

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.forgotpassword.steps.CpfFragment
import br.com.telvazo.otto.ui.forgotpassword.steps.TypePasswordFragment
import br.com.telvazo.otto.ui.forgotpassword.steps.ValidationCodeFragment
import br.com.telvazo.otto.ui.home.createHomeIntent
import br.com.telvazo.otto.ui.login.createLoginIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition

class ForgotPasswordActivity : BaseActivity() {

    /**
     * Lazy creation means the ViewModel is first built in onCreate, after super.onCreate has run.
     */
    private val viewModel: ForgotPasswordViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getForgotPasswordViewModelFactory())
                .get(ForgotPasswordViewModel::class.java)
    }

    private val fragmentManager: FragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        setToolbar("", true)

        // Steps are set up before the observers are attached, so the first step reaches the screen
        // only if its LiveData keeps that value for observers that arrive later.
        viewModel.initSteps()
        setObservers()
        setListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Returning true consumes the up press, so the ViewModel decides whether to go back a
            // step instead of the activity closing.
            android.R.id.home -> {
                viewModel.previousFragment()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setObservers() {
        // Only true opens a step; a false value leaves the current fragment in place.
        viewModel.isOpenCpfStep.observe(this, Observer {
            if (it) openCpfFragment()
        })

        viewModel.isOpenValidationCodeStep.observe(this, Observer {
            if (it) openValidationCodeFragment()
        })

        viewModel.isOpenTypePasswordStep.observe(this, Observer {
            if (it) openTypePasswordFragment()
        })

        // Any value emitted here navigates, whatever it holds.
        viewModel.backToLogin.observe(this, Observer {
            startActivitySlideTransition(createLoginIntent())
            finish()
        })

        viewModel.finishSteps.observe(this, Observer {
            finish()
            startActivitySlideTransition(createHomeIntent())
        })
    }

    private fun openCpfFragment() {
        // Replace swaps out whatever step is in the container, and without addToBackStack the
        // system back button does not return to earlier steps. Each call also creates a new
        // fragment, so a step's fields start fresh.
        with(fragmentManager.beginTransaction()) {
            replace(R.id.forgotPassContainer, CpfFragment())
            commit()
        }
    }

    private fun openValidationCodeFragment() {
        with(fragmentManager.beginTransaction()) {
            replace(R.id.forgotPassContainer, ValidationCodeFragment())
            commit()
        }
    }

    private fun openTypePasswordFragment() {
        with(fragmentManager.beginTransaction()) {
            replace(R.id.forgotPassContainer, TypePasswordFragment())
            commit()
        }
    }

    private fun setListeners() {

    }
}
