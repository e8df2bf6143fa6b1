/*
 * Builds a new splash for each case and reads the first screen it starts. Changing the server
 * state between runs walks the routing order: a pending request first, then an order already
 * started, then an account still signing up, then a session the server refuses.
 */
package br.com.telvazo.otto.ui.splash

import android.content.Intent
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.login.LoginActivity
import br.com.telvazo.otto.ui.new_order_request.OrderSolicitationActivity
import br.com.telvazo.otto.ui.service.ServiceActivity
import br.com.telvazo.otto.ui.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With a stored session the splash asks getStatus and opens the screen it names. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
    }

    private fun route(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // nextStartedActivity hands each intent out only once, so it is kept in next as soon as it
        // appears.
        idleUntil("route") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun storedSessionGoesWhereTheStatusSays() {
        val state = TestBackend.server.state
        TestBackend.signIn()

        // A pending request wins over the order in progress.
        val request = state.addRequest("e-1")
        val started = state.orders.first { it.employee_id == "e-1" && it.status == "scheduled" }
        // getStatus reports an order only once it has a start_time, so setting one makes this
        // scheduled order the one in progress.
        started.start_time = started.from
        route().let {
            assertEquals(OrderSolicitationActivity::class.java.name, it.component!!.className)
            assertEquals(request.order.id, (it.getSerializableExtra("ORDER_ID_KEY") as OrderSolicitation).order_id)
        }

        state.requests.clear()
        route().let {
            assertEquals(ServiceActivity::class.java.name, it.component!!.className)
            assertEquals(started.id, (it.getSerializableExtra("orderKey") as Order).id)
        }

        TestBackend.signIn(cpf = "41820365735")
        route().let {
            assertEquals(SignUpActivity::class.java.name, it.component!!.className)
            // The sign-up screen opens at the step that getStatus returns for this account.
            assertEquals(4, it.getIntExtra("br.com.telvazo.otto.EXTRA_ITEM", 0))
        }

        // A session the server no longer knows: getStatus fails.
        PreferencesHelper.getInstance().sessionCookie = "otto_session=expired"
        assertEquals(LoginActivity::class.java.name, route().component!!.className)
    }
}
