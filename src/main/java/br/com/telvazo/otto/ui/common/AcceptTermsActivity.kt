/*
 * Shows a title and HTML instructions in a scroll view, with a button that returns RESULT_OK to
 * the caller and closes the screen. createAcceptTermsIntent packs the title, the instructions and
 * the button's visibility into extras, and onCreate reads them back after the listeners are wired.
 * The button stays disabled until the scroll view can no longer scroll down, which is checked on
 * every scroll and once after the first layout.
 */
package br.com.telvazo.otto.ui.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.extensions.setHtmlText
import br.com.telvazo.otto.utils.extensions.setVisible

import kotlinx.android.synthetic.main.activity_accept_terms.*

import org.jetbrains.anko.intentFor

fun Context.createAcceptTermsIntent(title: String, instructions: String, showButton: Boolean): Intent =
    intentFor<AcceptTermsActivity>(
        AcceptTermsActivity.TITLE_KEY to title,
        AcceptTermsActivity.INSTRUCTIONS_KEY to instructions,
        AcceptTermsActivity.SHOW_BUTTON to showButton
    )

class AcceptTermsActivity : BaseActivity() {

    companion object {
        const val TITLE_KEY = "titleKey"
        const val INSTRUCTIONS_KEY = "endInstructionsKey"
        const val SHOW_BUTTON = "showButtonKey"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accept_terms)
        setToolbar("")
        setUpListeners()
        getExtras()
    }

    // A missing title or missing instructions leave the layout's own text as it is, while a
    // missing SHOW_BUTTON reads as false and hides the button.
    private fun getExtras() {
        intent?.apply {
            extras?.let {
                val title = it.getString(TITLE_KEY)
                title?.let {
                    acceptTermsTitleTv.text = it
                }
                val instructions = it.getString(INSTRUCTIONS_KEY)
                instructions?.let {
                    accepttermsTv.setHtmlText(it)
                }
                acceptTermsBtn.setVisible(it.getBoolean(SHOW_BUTTON))
            }
        }
    }

    // Pressing back skips setResult, so the caller then gets the default RESULT_CANCELED, and only
    // the button reports acceptance.
    private fun setUpListeners() {

        acceptTermsBtn.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        acceptTermsSv.setOnScrollChangeListener { v, _, _, _, _ ->
            v?.let {
                // The button is enabled only once the text can't be scrolled down any further
                val canScroll = it.canScrollVertically(1)
                acceptTermsBtn.isEnabled = !canScroll
            }
        }
        // A text that fits without scrolling is already at its end, and no scroll ever comes.
        acceptTermsSv.post { acceptTermsBtn.isEnabled = !acceptTermsSv.canScrollVertically(1) }
    }

}
