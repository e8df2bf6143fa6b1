/*
 * Drives the home screen and its view model for the signed-in test employee, reading and changing
 * the test backend's state directly. cell searches the calendar view's nested GridViews for the
 * page of the wanted month and the position of the day, and icon reads the drawable resource of
 * that day's cell. The tests cover day icons and the block-period dialog, opening an order and
 * paging to the next month, the view model's rules for past, blocked and fully busy days, the
 * drawer and bar links including logout, and the unread badges and next-order card.
 */
package br.com.telvazo.otto.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import backend.ItemSeed
import backend.NoWork
import backend.OrderSeed
import backend.When
import backend.format
import br.com.telvazo.otto.*
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.local.model.BlockPeriodModel
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.ui.changepassword.ChangePasswordActivity
import br.com.telvazo.otto.ui.chat.ChatActivity
import br.com.telvazo.otto.ui.extract.ExtractActivity
import br.com.telvazo.otto.ui.historic.HistoricActivity
import br.com.telvazo.otto.ui.login.LoginActivity
import br.com.telvazo.otto.ui.notifications.NotificationsActivity
import br.com.telvazo.otto.ui.profile.ProfileActivity
import br.com.telvazo.otto.ui.boundRows
import br.com.telvazo.otto.ui.service.ServiceActivity
import br.com.telvazo.otto.ui.service.obspicture.ExpandedGalleryActivity
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.ui.textOf
import br.com.telvazo.otto.utils.AppInjector
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * A getter, so each use reaches the server state as it is at that moment, after setUp has
     * reset it.
     */
    private val state get() = TestBackend.server.state
    /**
     * Taken once when the test instance is made, so every date in a test uses the same day.
     */
    private val today = Calendar.getInstance()

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    /**
     * Returns the controller rather than the activity, so a test can also pause and resume it.
     */
    private fun start() = Robolectric.buildActivity(HomeActivity::class.java, RuntimeEnvironment.getApplication().createHomeIntent()).setup()

    /**
     * mapNotNull drops rows that have no street view, so only appointment streets are listed.
     */
    private fun streets(home: HomeActivity) = home.homeAppointmentsRv.boundRows().mapNotNull { it.findViewById<TextView>(R.id.itemAppointmentStreetTv)?.text?.toString() }

    /** [day]'s cell on its month's page (where position 14 always lies). */
    private fun cell(home: HomeActivity, day: Calendar): Triple<GridView, Int, View> {
        // A depth-first walk that collects every GridView under v; a view that is neither adds
        // nothing.
        fun grids(v: View): List<GridView> = (v as? GridView)?.let { listOf(it) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { grids(g.getChildAt(it)) } } ?: emptyList()
        fun text(d: Any, pattern: String) = format(Calendar.getInstance().apply { time = d as Date }, pattern)
        // Each page is keyed by the month and year of its item at 14; first throws if no loaded
        // page matches the day.
        val grid = grids(home.homeCalendarView).first { text(it.getItemAtPosition(14), "MM/yyyy") == format(day, "MM/yyyy") }
        // The position of the exact date on that page; first throws if it is absent.
        val position = (0 until grid.count).first { text(grid.getItemAtPosition(it), "dd/MM/yyyy") == format(day, "dd/MM/yyyy") }
        // The cell view is built fresh from the adapter without a recycled view, so it reflects
        // the adapter's current data.
        return Triple(grid, position, grid.adapter.getView(position, null, grid))
    }

    private fun icon(home: HomeActivity, day: Calendar) =
        cell(home, day).third.findViewById<ImageView>(R.id.dayIcon).drawable?.let { shadowOf(it).createdFromResId }

    @Test
    fun agendaDayClickBlocksAPeriodOpensAnOrderAndPages() {
        val home = start().get()
        // today's order is 14:00-17:00: a busy afternoon
        idleUntil("agenda") { icon(home, today) == R.drawable.ic_busy_afternoon && home.homeNextOrderItem.visibility == View.VISIBLE }

        // performItemClick takes the cell view, its position and an id, and 0 is passed as the id.
        val (grid, position, view) = cell(home, today)
        grid.performItemClick(view, position, 0)
        // After the click, only today's order is listed.
        assertEquals(listOf("Avenida Paulista,1578, Apto 52"), streets(home))
        home.homeBlockDateBtn.performClick()
        idleUntil("period dialog") { ShadowDialog.getLatestDialog() is BlockDateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // With the afternoon busy, the dialog offers only the morning, not the afternoon or the
        // whole day.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.modalBlockMorningBtn, R.id.modalBlockAfternoonBtn, R.id.modalBlockDayBtn)
            .map { dialog.findViewById<View>(it).visibility })
        assertTrue(dialog.findViewById<TextView>(R.id.modalBlockMorningBtn).text.contains("08:00"))
        dialog.findViewById<View>(R.id.modalBlockMorningBtn).performClick()
        // The icon turns to a blocked morning with a busy afternoon, and the server holds a single
        // no-work entry for the morning.
        idleUntil("blocked morning") { icon(home, today) == R.drawable.ic_blk_morning_busy_afternoon }
        assertEquals("morning", state.noWork.single().period)

        home.homeAppointmentsRv.boundRows().first().performClick()
        val open = shadowOf(home).nextStartedActivity
        // Pairs the class name with the order id so that both are compared in one assertion.
        assertEquals(ServiceActivity::class.java.name to "o-1", open.component!!.className to (open.getSerializableExtra("orderKey") as Order).id)

        // The new order falls on day 10 of next month, and the forward button pages the calendar
        // there so that its street appears.
        state.orders += state.buildOrder(OrderSeed(employee_id = "e-1", address = backend.Address(street = "Rua Nova", number = "7"),
            `when` = When(months = 1, day = 10), services = listOf(ItemSeed("s-1"))))
        home.findViewById<View>(R.id.forwardButton).performClick()
        idleUntil("next month") { "Rua Nova,7" in streets(home) }
    }

    @Test
    fun pastDayOffersNothingBlockedDayUnblocksFullyBusyDayOpensNothing() {
        // The morning starts blocked; with today's afternoon order this gives status 21.
        state.noWork += NoWork("e-1", format(today, "dd/MM/yyyy"), "morning")
        // The view model is made straight from the factory, with no activity.
        val vm = AppInjector.getHomeViewModelFactory().create(HomeViewModel::class.java)
        idleUntil("agenda") { vm.calendarOrders.value != null }
        // A past day produces no block-date event at all.
        vm.onDayClicked((today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) })
        assertNull(vm.displayBlockDateListener.value)
        vm.onDayClicked(today)
        assertTrue(vm.displayBlockDateListener.value!!.display)
        // Today is offered, but as an unblock rather than a block, because one half is blocked.
        assertFalse(vm.displayBlockDateListener.value!!.isBlocking)

        vm.onBlockDateClicked(today)
        idleUntil("periods") { vm.openBlockDateDialog.value != null }
        val model = vm.openBlockDateDialog.value!!
        assertEquals("21", model.orderDate.status)
        val before = vm.calendarOrders.value
        // isUnblocked is false here, so the call unblocks the morning, and the server's no-work
        // list ends up empty.
        vm.blockUnblockPeriod(today, model.orderDate.isUnblocked, BlockPeriodModel.MORNING)
        // !== waits for a different list instance, meaning the agenda was reloaded.
        idleUntil("unblocked") { vm.calendarOrders.value !== before }
        assertTrue(state.noWork.isEmpty())

        // A morning order makes both halves busy, status 11.
        state.orders += state.buildOrder(OrderSeed(employee_id = "e-1", `when` = When(days = 0, hour = 8), services = listOf(ItemSeed("s-1"))))
        vm.onMonthSelected(today)
        idleUntil("busy day") { vm.displayCalendarLoadingEvent.value == false }
        vm.onBlockDateClicked(today) // "11"
        // The main looper is run 25 times over about half a second, and the dialog event must
        // still hold the earlier model, so a fully busy day opens no new dialog.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertSame(model, vm.openBlockDateDialog.value)
    }

    @Test
    fun drawerAndBarOpenTheirScreensAndLogoutReturnsToLogin() {
        val home = start().get()
        idleUntil("unread") { home.homeDrawerNotiNumberTv.visibility == View.VISIBLE && home.homeChatIv.visibility == View.VISIBLE }
        // The badge shows the seeded unread count of three.
        assertEquals("3", home.homeDrawerNotiNumberTv.text.toString())
        // Each drawer button must start its mapped screen; nextStartedActivity is consumed on each
        // read, so each check sees only its own click.
        mapOf(home.homeDrawerNotificationsBtn to NotificationsActivity::class.java, home.homeDrawerHistoryBtn to HistoricActivity::class.java,
            home.homeDrawerExtractBtn to ExtractActivity::class.java, home.homeDrawerProfileBtn to ProfileActivity::class.java,
            home.homeDrawerLicensesBtn to OssLicensesMenuActivity::class.java, home.homeDrawerChangePasswordBtn to ChangePasswordActivity::class.java
        ).forEach { (button, screen) ->
            button.performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        home.homeChatBtn.performClick()
        assertEquals("e-1", shadowOf(home).nextStartedActivity.getStringExtra(ChatActivity.EMPLOYEE_ID_EXTRA_KEY))
        // A long press on the version text opens the gallery screen.
        home.homeDrawerVersionTv.performLongClick()
        assertEquals(ExpandedGalleryActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        home.homeDrawerLogoutBtn.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var splash: Intent? = null
        idleUntil("splash") { shadowOf(home).nextStartedActivity?.also { splash = it } != null }
        assertEquals(SplashActivity::class.java.name, splash!!.component!!.className)
        assertTrue(home.isFinishing)
        // Logout clears the local logged flag and the server's sessions, which is why Splash then
        // sends the user to Login.
        assertFalse(PreferencesHelper.getInstance().isLogged)
        assertTrue(state.sessions.isEmpty())
        val next = shadowOf(Robolectric.buildActivity(SplashActivity::class.java, splash).setup().get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun nothingPendingHidesBadgeCardAndChatMarkAndAHandedBackOrderRedrawsTheCard() {
        // With every notification read, the badge text is 0 and the badge itself is hidden.
        state.notifications.forEach { it.read = true }
        val controller = start()
        val home = controller.get()
        idleUntil("home") { home.homeDrawerNotiNumberTv.text.toString() == "0" && home.homeChatIv.visibility == View.VISIBLE && home.homeNextOrderItem.visibility == View.VISIBLE }
        assertEquals(View.GONE, home.homeDrawerNotiNumberTv.visibility)
        state.employee("e-1")!!.chat_unread = false
        state.orders.forEach { it.start_time = it.from } // all checked in: nextOrder answers 404
        // Pausing and resuming makes the screen load again, now with no unread chat and no next
        // order.
        controller.pause().resume()
        idleUntil("hidden") { home.homeChatIv.visibility == View.GONE && home.homeNextOrderItem.visibility == View.GONE }

        home.homeAppointmentsRv.boundRows().first().performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        val order = request.intent.getSerializableExtra("orderKey") as Order
        // Handing back RESULT_OK with an order in orderKey redraws the next-order card from that
        // order, so its street equals the order's addressTitle.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("orderKey", order))
        assertEquals(View.VISIBLE, home.homeNextOrderItem.visibility)
        assertEquals(order.addressTitle, home.homeNextOrderItem.textOf(R.id.itemAppointmentStreetTv))
    }
}
