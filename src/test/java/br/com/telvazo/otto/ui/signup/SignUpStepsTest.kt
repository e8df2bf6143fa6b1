/*
 * Runs the sign-up step list under Robolectric. Starting from login, only step 1 opens. Its terms
 * screen enables accepting only at the bottom of the text, and the accepted result checks step 1
 * and offers step 2. The second test covers the dialogs after and at the last step and the way
 * back to login. The row helper, also used by the personal-data test, makes list rows exist before
 * they are read.
 */
package br.com.telvazo.otto.ui.signup

import android.app.Activity
import android.view.View
import android.widget.TextView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.common.AcceptTermsActivity
import br.com.telvazo.otto.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_accept_terms.*
import kotlinx.android.synthetic.main.activity_sign_up.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignUpStepsTest {

    @Before
    fun setUp() { TestBackend.fresh() }

    /**
     * Text of the latest dialog's content view, or null while no dialog has been shown; the wait
     * in the second test polls on this.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialogContent)?.text?.toString()

    /** Login's sign-up link opens step 1; its terms screen is accepted at the end of the text and step 2 follows. */
    @Test
    fun firstStepIsReadToItsEndAcceptedAndTheNextOneStarts() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.loginSignUpBtn).performClick()
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, signUp.row(0).findViewById<View>(R.id.signUpStepBtn).visibility)
        // A step not yet reached ignores clicks
        signUp.row(2).performClick()
        assertNull(shadowOf(signUp).nextStartedActivity)

        signUp.row(0).findViewById<View>(R.id.signUpStepBtn).performClick()
        val termsIntent = shadowOf(signUp).nextStartedActivityForResult
        val terms = Robolectric.buildActivity(AcceptTermsActivity::class.java, termsIntent.intent).setup().get()
        assertEquals("O que é Otto?", terms.acceptTermsTitleTv.text.toString())
        assertTrue(terms.accepttermsTv.text.startsWith("A Otto conecta profissionais"))
        assertEquals(View.VISIBLE, terms.acceptTermsBtn.visibility)
        // A window shorter than the text (Robolectric lays text out in one line)
        terms.acceptTermsSv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        terms.acceptTermsSv.layout(0, 0, 320, 60)
        // Ten pixels down is not yet the bottom, so accepting stays disabled.
        terms.acceptTermsSv.scrollTo(0, 10)
        assertFalse(terms.acceptTermsBtn.isEnabled)
        // ScrollView clamps scrollTo to its largest offset, so this huge value lands exactly at
        // the bottom.
        terms.acceptTermsSv.scrollTo(0, 100000)
        assertTrue(terms.acceptTermsBtn.isEnabled)
        terms.acceptTermsBtn.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)

        shadowOf(signUp).receiveResult(termsIntent.intent, Activity.RESULT_OK, null)
        val first = signUp.row(0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.signUpStepChecked).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.signUpStepBtn).visibility)
        assertEquals(View.VISIBLE, signUp.row(1).findViewById<View>(R.id.signUpStepBtn).visibility)
        // The finished step no longer reacts
        while (shadowOf(signUp).nextStartedActivityForResult != null) Unit
        first.performClick()
        // The loop above drained every pending start, so null here means clicking the checked row
        // started nothing.
        assertNull(shadowOf(signUp).nextStartedActivityForResult)
    }

    @Test
    fun lastStepDialogsAndBackToLogin() {
        // Current item 6 is past the fifth and last step, so the screen shows the analyzing dialog
        // without any click.
        val done = Robolectric.buildActivity(SignUpActivity::class.java, RuntimeEnvironment.getApplication().createSignUpIntent(6)).setup().get()
        idleUntil("analyzing dialog") { dialogText() != null }
        assertEquals(done.getString(R.string.signup_analyzing), dialogText())

        // Current item 5 leaves the last step, row 4, in progress.
        val last = Robolectric.buildActivity(SignUpActivity::class.java, done.createSignUpIntent(5)).setup().get()
        last.row(4).performClick()
        val terms = shadowOf(last).nextStartedActivityForResult
        assertEquals("Termos de uso", terms.intent.getStringExtra(AcceptTermsActivity.TITLE_KEY))
        shadowOf(last).receiveResult(terms.intent, Activity.RESULT_OK, null)
        // Accepting the last step's terms shows a different dialog, the one about waiting for
        // approval.
        assertEquals(last.getString(R.string.signup_waiting_approval), dialogText())

        last.signupBackToLoginBtn.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(last).nextStartedActivity.component!!.className)
        assertTrue(last.isFinishing)
    }
}

/**
 * Waits for all five steps, then measures with unspecified specs and lays the list out at 1000 by
 * 4000 so every row gets a bound view holder; without a layout pass the lookup finds none and the
 * !! fails.
 */
internal fun SignUpActivity.row(position: Int): View {
    idleUntil("steps") { signUpStepsRv.adapter?.itemCount == 5 }
    signUpStepsRv.measure(0, 0)
    signUpStepsRv.layout(0, 0, 1000, 4000)
    return signUpStepsRv.findViewHolderForAdapterPosition(position)!!.itemView
}
