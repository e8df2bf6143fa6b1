/*
 * Screen that checks three password fields and asks its ViewModel to update the password. A click
 * on continueBtn passes through validateFields to onContinueClicked. The ViewModel answers through
 * loading, error and success events that are observed here, and the success dialog's confirm
 * button moves to the home screen. Observers are registered in onCreate before the listeners.
 */
package br.com.telvazo.otto.ui.changepassword

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.home.createHomeIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.OttoBaseDialog
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import br.com.telvazo.otto.utils.extensions.str

import kotlinx.android.synthetic.main.activity_change_password.*

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Builds an explicit intent with no extras for this screen.
 */
fun Context.createChangePasswordIntent(): Intent =
        AnkoInternals.createIntent(this, ChangePasswordActivity::class.java, arrayOf())

class ChangePasswordActivity : BaseActivity() {

    // Created on first access through the injected factory, and ViewModelProviders keeps the same
    // instance across configuration changes.
    private val viewModel: ChangePasswordViewModel by lazy {
        val factory = AppInjector.getChangePasswordViewModelFactory()
        ViewModelProviders.of(this, factory).get(ChangePasswordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // Empty title with the up arrow shown, and BaseActivity maps that arrow to back.
        setToolbar("", true)

        setObservers()
        setListeners()
    }

    private fun setListeners() {
        continueBtn.setOnClickListener {
            if (validateFields()) {
                // Only the new password's text is passed to the ViewModel.
                viewModel.onContinueClicked(password = newPasswordIl.getText())
            }
        }
    }

    private fun setObservers() {
        viewModel.loadingEvent.observe(this, Observer {
            continueBtn.isLoading = it
        })

        viewModel.displayErrorEvent.observe(this, Observer {
            displayErrorToast(it)
        })

        viewModel.openChangePasswordSuccessDialogEvent.observe(this, Observer {
            openChangePasswordSuccessDialog()
        })
    }

    private fun openChangePasswordSuccessDialog() {
        OttoBaseDialog(
                this,
                getString(R.string.change_password_dialog_success_message),
                null,
                getString(R.string.change_password_dialog_button),
                onConfirmDialog = {
                    startActivitySlideTransition(createHomeIntent())
                }).show()
    }

    private fun validateFields(): Boolean {
        // Stops at the first field that fails its own validation and focuses it, so later fields
        // go unchecked in that pass.
        listOf(currentPasswordIl, newPasswordIl, confirmPasswordIl).forEach {
            it.validate()

            if (!it.isFieldValid()) {
                displayErrorToast(str(R.string.change_password_other_error_message))
                it.requestFocus()

                return false
            }
        }

        // Reached only after all three fields pass, and a mismatch focuses the new password field.
        if (newPasswordIl.getText() != confirmPasswordIl.getText()) {
            displayErrorToast(str(R.string.change_password_difference_error_message))
            newPasswordIl.requestFocus()

            return false
        }

        return true
    }
}
