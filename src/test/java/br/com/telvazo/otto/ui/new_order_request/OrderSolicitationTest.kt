/*
 * Tests the screen that offers a pending order request to the signed-in employee. It covers the
 * splash opening the screen for a result, the request's texts, accepting at an hour picked in a
 * dialog, rejecting and handing the result back to the splash, and the countdown built from the
 * request's expiration. It also covers the error layout shown for bad extras, and the view model's
 * single-hour selection on its own. Each test resets the backend and signs in first; state reads
 * the live server data that the app changes.
 */
package br.com.telvazo.otto.ui.new_order_request

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.remote.models.Hour
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.home.HomeActivity
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.utils.AppInjector
import kotlinx.android.synthetic.main.activity_order_solicitation.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderSolicitationTest {

    private val state get() = TestBackend.server.state

    @Before
    fun setUp() {
        TestBackend.fresh(); TestBackend.signIn()
    }

    /**
     * The splash starts the request screen for a result when a request is pending; both are
     * returned so a test can feed the screen's result back into the splash.
     */
    private fun openFromSplash(): Pair<SplashActivity, ShadowActivity.IntentForResult> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var started: ShadowActivity.IntentForResult? = null
        // As with nextStartedActivity, the intent is taken from the queue, so it is kept inside
        // the predicate the first time it appears.
        idleUntil("order request") { shadowOf(splash).nextStartedActivityForResult?.also { started = it } != null }
        assertEquals(OrderSolicitationActivity::class.java.name, started!!.intent.component!!.className)
        return splash to started!!
    }

    /**
     * Robolectric does not launch started intents, so each test builds the request screen itself
     * from an intent.
     */
    private fun open(intent: Intent?) = Robolectric.buildActivity(OrderSolicitationActivity::class.java, intent).setup().get()

    /**
     * Only the expiration, in seconds, varies here; a null expiration goes to the error layout.
     */
    private fun open(expiration: Int?) = open(RuntimeEnvironment.getApplication().createOrderSolicitationIntentFromActivity(
        OrderSolicitation("o-x", "Cliente", null, "Manhã", "10/03/2031 08:00", "10/03/2031 12:00", expiration, "A")))

    private val TextView.shown get() = text.toString()

    @Test
    fun requestFromTheSplashIsAcceptedAtThePickedHour() {
        val request = state.addRequest("e-1", daysFromToday = 3, period = "afternoon", serviceIds = listOf("s-1", "s-2"))
        val screen = open(openFromSplash().second.intent)
        // The day shown is the first two characters of the request's window_from.
        assertEquals(request.window_from.substring(0, 2), screen.itemAppointmentDayTv.shown)
        assertEquals("Instalação de ar-condicionado\n\nLimpeza de ar-condicionado", screen.itemAppointmentsTv.shown)
        assertEquals("Cliente Otto", screen.itemAppointmentClientTv.shown)
        assertEquals("Tarde (13h às 18h)", screen.itemAppointmentHourTv.shown)
        assertEquals("Rua Augusta, 1500 - Consolação", screen.itemAppointmentAddressTv.shown)
        // The stand-in's 299 s left count down as 4 whole minutes
        assertEquals(240000, screen.countdownProgressPb.max)

        screen.acceptBtn.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val hours = dialog.findViewById<RecyclerView>(R.id.hoursRv)
        // The hours load into the dialog's list asynchronously; this request offers three of them.
        idleUntil("hours") { hours.adapter?.itemCount == 3 }
        // The dialog's RecyclerView is never laid out in the test, so it is measured and laid out
        // by hand; without this findViewHolderForAdapterPosition returns null.
        hours.measure(0, 0)
        hours.layout(0, 0, 2000, 200)
        // Adapter position 1 is the second hour, which reads "14".
        val second = hours.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.timeTb)
        assertEquals("14", second.shown)
        second.performClick()
        dialog.findViewById<View>(R.id.finishBtn).performClick()
        // The screen finishes once the server confirms; the order is then assigned to e-1 with a
        // start time ending at the picked hour.
        idleUntil("accepted") { screen.isFinishing }
        val order = state.orders.single { it.id == request.order.id }
        assertEquals("e-1", order.employee_id)
        assertTrue(order.from!!.endsWith("14:00"))
    }

    @Test
    fun rejectClosesAndTheSplashChecksTheStatusAgain() {
        state.addRequest("e-1")
        val (splash, started) = openFromSplash()
        val screen = open(started.intent)
        screen.rejectBtn.performClick()
        idleUntil("rejected") { screen.isFinishing }
        assertEquals("Pedido recusado", ShadowToast.getTextOfLatestToast())
        // RESULT_OK tells the splash to check the status again; with the request gone, the splash
        // goes on to Home.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(state.requests.isEmpty())

        // Robolectric does not deliver results by itself, so the screen's result is handed to the
        // splash here.
        shadowOf(splash).receiveResult(started.intent, Activity.RESULT_OK, null)
        idleUntil("home") { shadowOf(splash).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
    }

    /** Expiration (seconds) counts down in whole minutes, shown as the minutes begun; its end closes the screen. */
    @Test
    fun countdownShowsStartedMinutesAndClosesTheScreen() {
        // 150 s count down as 2 whole minutes (120 s): after 15 s, 105 s remain and 2 minutes are
        // begun; after 75 s, 45 s remain and 1 is begun; after 125 s the 120 s are over and the
        // screen closes.
        val screen = open(150)
        // idleFor moves the paused main looper's clock forward and runs the countdown ticks due in
        // that time without real waiting.
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(15))
        assertEquals("Tempo restante: 2 min", screen.countdownTv.shown)
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals("Tempo restante: 1 min", screen.countdownTv.shown)
        assertFalse(screen.isFinishing)
        looper.idleFor(Duration.ofSeconds(50))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun finishingWithNoHourSaysSoAndBadExtrasShowTheErrorLayout() {
        // With no hour picked, finishing only shows a toast and the screen stays open.
        val screen = open(300)
        screen.acceptBtn.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finishBtn).performClick()
        assertEquals(screen.getString(R.string.order_solicitation_no_hour_selected), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        // SOLICITATION_KEY holding a plain string instead of a request object counts as bad
        // extras.
        val malformed = Intent(RuntimeEnvironment.getApplication(), OrderSolicitationActivity::class.java)
            .putExtra(OrderSolicitationActivity.SOLICITATION_KEY, "o-1")
        // There are three bad inputs: no intent, a wrongly typed extra and a request with no
        // expiration. The casts on null choose which open overload runs, and each case must show
        // the error layout, whose close button finishes the screen.
        for (error in listOf(open(null as Intent?), open(malformed), open(null as Int?))) {
            error.findViewById<View>(R.id.closeBtn).performClick()
            assertTrue(error.isFinishing)
        }
    }

    @Test
    fun onlyTheLastPickedHourIsSelected() {
        // The view model is built from the app's factory with no activity, so only its selection
        // logic is tested.
        val vm = AppInjector.getOrderSolicitationViewModelFactory().create(OrderSolicitationViewModel::class.java)
        vm.times.value = listOf(Hour(9, false), Hour(10, false), Hour(11, false))
        // Picking 10 and then 11 leaves only 11 selected; picking 7, which is not in the list,
        // clears every selection.
        vm.onTimeSelected(10)
        vm.onTimeSelected(11)
        assertEquals(listOf(11), vm.times.value!!.filter { it.isSelected }.map { it.time })
        vm.onTimeSelected(7)
        assertTrue(vm.times.value!!.none { it.isSelected })
    }
}
