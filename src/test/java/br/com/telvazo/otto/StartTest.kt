/*
 * Walks the app's entry path against TestBackend, which is reset before each test. The launcher
 * intent must resolve to SplashActivity, which sends a user with no stored session to
 * LoginActivity with only the CPF field shown. The second test logs the seeded employee in through
 * both login steps. It then follows the started intents from login to splash to HomeActivity and
 * waits for appointment rows.
 */
package br.com.telvazo.otto

import android.view.View
import android.widget.TextView
import br.com.telvazo.otto.ui.home.HomeActivity
import br.com.telvazo.otto.ui.login.LoginActivity
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
    }

    @Test
    fun newUserLandsOnLoginWithCpfField() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val cpf = login.findViewById<AppTextInputLayout>(R.id.loginUserEt)
        assertEquals(View.VISIBLE, cpf.visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.loginPasswordEt).visibility)
    }

    @Test
    fun seededEmployeeLogsInThroughTheStandInAndSeesThisMonthsOrders() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The masked text has the digits of TestBackend.CPF. The password field appears only after
        // this first click is answered, so the login screen has to accept the mask.
        login.findViewById<AppTextInputLayout>(R.id.loginUserEt).editText!!.setText("275.384.190-04")
        login.findViewById<View>(R.id.loginSigninBtn).performClick()
        val password = login.findViewById<AppTextInputLayout>(R.id.loginPasswordEt)
        idleUntil("password field") { password.visibility == View.VISIBLE }
        password.editText!!.setText(TestBackend.PASSWORD)
        login.findViewById<View>(R.id.loginSigninBtn).performClick()
        var next: android.content.Intent? = null
        // The started intent is caught inside the condition because nextStartedActivity removes
        // it. Each wait runs the main looper so the login and status answers can arrive.
        idleUntil("splash") { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, next).setup().get()
        // The same variable is reused, so after this wait next holds the intent SplashActivity
        // started, and the next line checks that it leads home.
        idleUntil("home") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        idleUntil("agenda") { (home.homeAppointmentsRv.adapter?.itemCount ?: 0) > 1 }
        // A list attached to no window lays out no rows by itself. Measuring and laying it out by
        // hand creates the view holders that findViewHolderForAdapterPosition reads.
        home.homeAppointmentsRv.measure(0, 0)
        home.homeAppointmentsRv.layout(0, 0, 1000, 4000)
        val row = home.homeAppointmentsRv.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<TextView>(R.id.itemAppointmentsTv).text.isNotEmpty())
    }
}
