/*
 * Shows the user's profile from ProfileViewModel and lets the email and phone be edited and saved.
 * onCreate sets the listeners and LiveData observers before calling loadData, so each state the
 * view model publishes (loading, load error, user data, save progress, save result, invalid email,
 * email changed) becomes view visibility, field text or a snackbar. The options menu switches
 * between read-only and edit modes through enableChanges and disableChanges, which swap the edit
 * and cancel items. Cancel restores the fields from the last loaded userData.
 */
package br.com.telvazo.otto.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.TextMask
import br.com.telvazo.otto.utils.extensions.loadCircleImage
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.showSnack
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import br.com.telvazo.otto.utils.extensions.str
import kotlinx.android.synthetic.main.activity_profile.*

/**
 * Activity to view and edit profile data
 */
class ProfileActivity : BaseActivity() {
    // Set only in onCreateOptionsMenu. enableChanges and disableChanges read them, so they depend
    // on the menu having been created first.
    private lateinit var menuCancelItem: MenuItem
    private lateinit var menuEditItem: MenuItem

    // Created lazily on first access in setObservers, after setContentView. ViewModelProviders
    // returns the same instance for this activity across configuration changes.
    private val viewModel: ProfileViewModel by lazy {
        val factory = AppInjector.getProfileViewModelFactory()
        ViewModelProviders.of(this, factory)
            .get(ProfileViewModel::class.java)
    }

    /**
     * Inflates menu items when the layout
     * is created
     *
     * @param menu
     * @return result of the superclass call
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_profile, menu)
        // When menu is null the item references stay unassigned.
        menu?.apply {
            // Saves menu items references
            menuEditItem = findItem(R.id.editAc)
            menuCancelItem = findItem(R.id.cancelAc)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles menu items selection
     *
     * @param item
     * @return result of the superclass call
     */
    override fun onOptionsItemSelected(item: MenuItem?) =
        when (item?.itemId) {
            // The trailing let discards the when's value, so whichever branch runs, the method
            // returns the superclass result. Edit unlocks the fields and then scrolls so they and
            // the save button come into view.
            R.id.editAc -> {
                enableChanges()
                scrollToBottom()
            }
            // Cancel locks the fields and overwrites any unsaved typing with the loaded values.
            R.id.cancelAc -> {
                disableChanges()
                resetFields()
                saveChangesBtn.setVisible(false)
            }
            else -> { }
    }.let { super.onOptionsItemSelected(item) }

    /**
     * Inflates the layout, sets toolbar
     * and handles observers
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setToolbar(getString(R.string.profile_title), true)

        setListeners()
        setObservers()
        viewModel.loadData()
    }

    /**
     * Set views click and text change listeners
     *
     */
    private fun setListeners() {
        // Attached before any observer fills the field, so the phone text set from userData also
        // passes through the mask watcher.
        phoneEt.addTextChangedListener(TextMask.insert("(##) # ####-####", phoneEt))

        saveChangesBtn.setOnClickListener {
            saveChanges()
        }
    }

    /**
     * Create observers for the view model events
     *
     */
    private fun setObservers() {
        // The loading layout and the form are always shown opposite to each other.
        viewModel.isDataLoading.observe(this, Observer {
            loadingLayout.setVisible(it)
            userDataLayout.setVisible(!it)
        })

        // Hides the form and offers a snackbar action that calls loadData again.
        viewModel.isDataLoadingError.observe(this, Observer {
            toggleUserDataLayout(false)
            coordinatorLayout.showSnack(
                it, str(R.string.snack_error_try_again_msg), {
                    viewModel.loadData()
                }, true)
        })

        // Name, picture and rating are only written here. After a save, the
        // isSavingChangesComplete observer refreshes just the email and phone.
        viewModel.userData.observe(this, Observer {
            toggleUserDataLayout(true)

            nameEt.setText(it.name)
            emailEt.setText(it.email)
            phoneEt.setText(it.phone)
            pictureIv.loadCircleImage(it.picture)

            reputationRb.rating = it.rating
        })

        // The retry action resubmits whatever the fields hold at that moment, and enableChanges
        // reopens editing.
        viewModel.isSavingChangesError.observe(this, Observer {
            coordinatorLayout.showSnack(
                it, str(R.string.snack_error_try_again_msg), {
                    saveChanges()
                }, false)

            enableChanges()
        })

        viewModel.isInvalidEmailError.observe(this, Observer {
            displayInvalidEmailError()
        })

        // disableChanges runs on every emission, true or false. Only the error and invalid-email
        // paths unlock the fields again.
        viewModel.isSavingChangesLoading.observe(this, Observer {
            saveChangesBtn.setLoading(it)
            disableChanges()
        })

        viewModel.isSavingChangesComplete.observe(this, Observer {
            coordinatorLayout.showSnack(str(R.string.profile_data_updated), false).show()

            emailEt.setText(it.email)
            phoneEt.setText(it.phone)
        })

        // Only a true value shows the confirmation snackbar.
        viewModel.isEmailUpdated.observe(this, Observer {
            if (it) {
                coordinatorLayout.showSnack(
                    str(R.string.profile_email_confirmation_needed),
                    str(R.string.profile_email_snack_action), {
                        openEmailApp()
                    }, true)
            }
        })
    }

    /**
     * Opens the device's installed mail app
     *
     */
    private fun openEmailApp() {
        Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_APP_EMAIL)
            startActivitySlideTransition(this)
        }
    }

    /**
     * Saves changes, if any
     *
     */
    private fun saveChanges() {
        // The phone text is read with the mask's formatting characters included.
        val email = emailEt.text.toString()
        val phone = phoneEt.text.toString()

        viewModel.saveChanges(email, phone)
    }

    /**
     * Enables the edit fields
     *
     */
    private fun enableChanges() {
        menuCancelItem.isVisible = true
        menuEditItem.isVisible = false

        emailEt.isEnabled = true
        phoneEt.isEnabled = true

        saveChangesBtn.setVisible(true)
        // Focus goes to the email field, the first editable one.
        emailEt.requestFocus()
    }

    /**
     * Disables the edit fields
     *
     */
    private fun disableChanges() {
        menuCancelItem.isVisible = false
        menuEditItem.isVisible = true

        emailEt.isEnabled = false
        phoneEt.isEnabled = false

        saveChangesBtn.setVisible(false)
    }

    /**
     * Scrolls the content to the bottom
     * to show the edit fields
     *
     */
    private fun scrollToBottom() {
        // post delays the scroll until the queued layout pass has run, so the save button that was
        // just made visible counts in the scroll range.
        userDataLayout.post {
            userDataLayout.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Resets the edit fields with initial values
     *
     */
    private fun resetFields() {
        // Does nothing if userData has not loaded yet.
        viewModel.userData.value?.let {
            emailEt.setText("")
            phoneEt.setText("")

            emailEt.setText(it.email)
            phoneEt.setText(it.phone)
        }
    }

    /**
     * Toggles the visibility of the
     * data form
     *
     * @param show
     */
    private fun toggleUserDataLayout(show: Boolean) {
        // Only the form changes here. loadingLayout is controlled by the isDataLoading observer.
        userDataLayout.setVisible(show)
    }

    /**
     * Displays an email invalid error when the user
     * tries to save the changes
     *
     */
    private fun displayInvalidEmailError() {
        // The snackbar action puts the form back into edit mode so the email can be corrected.
        coordinatorLayout.showSnack(
            str(R.string.profile_invalid_email_error),
            str(R.string.profile_fix_action),
            { enableChanges() }, false)
    }
}
