/*
 * Drives the home screen: a calendar of orders, the month's order list, the next-order card, chat
 * and notification indicators and a navigation drawer. State arrives from HomeViewModel, and
 * setObservers binds each of its LiveData streams to a display or navigation method. setListeners
 * turns clicks, calendar paging and day taps into view-model calls. onResume repeats the chat,
 * next-order and month requests each time the screen returns. Blocking a date runs from a button
 * to onBlockDateClicked, then from the openBlockDateDialog emission to BlockDateDialog, whose
 * choice goes back through blockUnblockPeriod.
 */
package br.com.telvazo.otto.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.local.model.BlockDateModel
import br.com.telvazo.otto.data.local.model.BlockPeriodModel
import br.com.telvazo.otto.data.local.model.CalendarBlockModel
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.changepassword.createChangePasswordIntent
import br.com.telvazo.otto.ui.chat.createChatActivityIntent
import br.com.telvazo.otto.ui.extract.createExtractIntent
import br.com.telvazo.otto.ui.historic.createHistoryIntent
import br.com.telvazo.otto.ui.notifications.createNotificationsIntent
import br.com.telvazo.otto.ui.profile.createProfileIntent
import br.com.telvazo.otto.ui.service.createServiceIntent
import br.com.telvazo.otto.ui.service.obspicture.createExpandedGalleryActivityIntent
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.loadCircleImage
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition

import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity

import java.io.Serializable
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_home.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor

/**
 * The flags clear the existing task, so the home screen becomes the root of the task and back
 * leaves the app instead of returning to earlier screens.
 */
fun Context.createHomeIntent(): Intent =
        intentFor<HomeActivity>().apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

class HomeActivity : BaseActivity() {

    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Built on first use with the injected factory, so the instance outlives configuration changes
     * and is shared by every observer and listener below.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getHomeViewModelFactory())
                .get(HomeViewModel::class.java)
    }

    /**
     * Lazy because its apply block touches homeAppointmentsRv: the first displayOrdersList call,
     * after setContentView, attaches the adapter to that list and turns off its nested scrolling.
     */
    private val adapter by lazy {
        OrdersAdapter(this, object: OrdersAdapter.OnItemClickListener {
            override fun onItemClicked(item: Order) {
                viewModel.onOrderClicked(item)

            }
        }).apply {
            homeAppointmentsRv.setup(this)
            ViewCompat.setNestedScrollingEnabled(homeAppointmentsRv, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        setToolbar("")
        setupDrawerLayout()
        setObservers()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including when the order detail, chat or drawer
        // screens close. The month passed is always the current date, not the page the calendar
        // was showing.
        viewModel.checkIfChatHasMessage()
        viewModel.getNextOrder()
        viewModel.onMonthSelected(Calendar.getInstance())
    }

    private fun setupDrawerLayout() {
        // The toggle ties the drawer to the toolbar's navigation button, and the two string
        // resources are its open and close content descriptions.
        drawerToggle = ActionBarDrawerToggle(
                this,
                homeDrawerLayout,
                toolbar,
                R.string.home_block_date,
                R.string.home_unblock_date
        )

        homeDrawerLayout.addDrawerListener(drawerToggle)
        homeDrawerVersionTv.text = getString(R.string.home_drawer_version, "1.0.17")

        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        drawerToggle.syncState()
    }

    private fun displayOrdersList(items:List<Order>) {
        adapter.setItems(items)
        // The adapter still receives an empty list, which clears old rows, while
        // textViewMyAppointments is hidden until the list has items.
        textViewMyAppointments.setVisible(items.isNotEmpty())
    }

    private fun displayNextOrder(item: Order?) {
        // Visibility is set before the null check, so a null order hides both the title and the
        // card, and the fields below are filled only for a real order.
        homeNextAppointmentTitle.setVisible(item != null)
        homeNextOrderItem.setVisible(item != null)

        item?:return

        homeNextOrderItem.apply {
            findViewById<TextView>(R.id.itemAppointmentsTv).text = item.servicesNames
            findViewById<TextView>(R.id.itemAppointmentDayTv).text = item.day
            findViewById<TextView>(R.id.itemAppointmentHourTv).text = item.period
            findViewById<TextView>(R.id.itemAppointmentMonthTv).text = item.month
            findViewById<TextView>(R.id.itemAppointmentStreetTv).text = item.addressTitle
        }
    }

    private fun displayCalendarOrders(items: List<EventDay>) {
        homeCalendarView.setEvents(items)
    }

    private fun displayBlockDateBtn(model: CalendarBlockModel?) {
        // When display is set, exactly one button shows: block when isBlocking is true, unblock
        // otherwise. A null model or a false display hides both.
        if (model != null && model.display) {
            homeBlockDateBtn.setVisible(model.isBlocking, true)
            homeUnblockDateBtn.setVisible(!model.isBlocking, true)
        } else {
            homeBlockDateBtn.setVisible(false, true)
            homeUnblockDateBtn.setVisible(false, true)
        }
    }

    /**
     * Started with request code 1001, which onActivityResult matches to read back an updated
     * order. showCheckIn defaults to true, which is what the next-order card uses.
     */
    private fun openOrderDetail(order: Order, showCheckIn:Boolean = true) {
        startActivitySlideTransition(
                createServiceIntent(order, showCheckIn),
                1001)
    }

    private fun setChatStatus(hasNewMessage: Boolean) {
        homeChatIv.setVisible(hasNewMessage)
    }

    private fun openChat(employeeId: String) {
        startActivitySlideTransition(
                createChatActivityIntent(employeeId)
        )
    }

    private fun openProfile() {
        startActivitySlideTransition(
                createProfileIntent()
        )
    }

    private fun openSplash() {
        startActivity(
                Intent(this, SplashActivity::class.java)
        )
        // Finishing removes the home screen, so back from the splash screen cannot return to it.
        finish()
    }

    private fun displayLoading(loading: Boolean) {
        homePb.setVisible(loading)
    }

    private fun displayCalendarLoading(loading: Boolean) {
        homeCalendarLoading.setVisible(loading)
    }

    private fun displayUserPicture(url: String) {
        profilePictureIv.loadCircleImage(url, true)
    }

    private fun displayUnreadNotifications(count: Int) {
        // The count is written even when it is zero, but the badge only shows for counts above
        // zero.
        homeDrawerNotiNumberTv.text = count.toString()
        homeDrawerNotiNumberTv.setVisible(count > 0)
    }

    /**
     * The listener passes the date's isUnblocked flag along with the chosen period. Any dismissal,
     * including the one after a choice, hides homeBlockDateBtn until displayBlockDateListener
     * emits again.
     */
    private fun openBlockDateDialog(blockDateModel: BlockDateModel) {
        BlockDateDialog(this, blockDateModel, object : BlockDateDialog.WorkingPeriodClickListener {
            override fun onPeriodSelected(period: BlockPeriodModel) {
                viewModel.blockUnblockPeriod(
                        blockDateModel.calendar,
                        blockDateModel.orderDate.isUnblocked,
                        period
                )
            }

            override fun onDismissed() {
                homeBlockDateBtn.setVisible(false, true)
            }
        }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as the canceled result after a back press in the
        // child screen, is ignored.
        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {

                1001 -> {
                    // An order returned under "orderKey" replaces nextOrder directly, and its
                    // observer redraws the card. onActivityResult runs before onResume, whose
                    // getNextOrder call comes afterwards.
                    data?.run {
                        getSerializableExtra("orderKey")?.run {
                           viewModel.nextOrder.value = this as Order
                        }
                    }

                }

                1000 -> viewModel.loadUserPicture()
            }
        }
    }

    private fun setListeners() {
        homeNextOrderItem.setOnClickListener { viewModel.onNextOrderClicked() }
        homeChatBtn.setOnClickListener { viewModel.onChatClicked() }
        profilePictureBtn.setOnClickListener { viewModel.onProfileClicked() }
        // Block and unblock make the same call with the first selected date, so which button was
        // pressed is not passed on.
        homeBlockDateBtn.setOnClickListener { viewModel.onBlockDateClicked(homeCalendarView.firstSelectedDate) }
        // Swallows clicks while the calendar is loading
        homeCalendarLoading.setOnClickListener { }

        homeUnblockDateBtn.setOnClickListener { viewModel.onBlockDateClicked(homeCalendarView.firstSelectedDate) }

        // Paging in either direction sends the newly shown page date, but onResume later sends the
        // current date again.
        homeCalendarView.setOnPreviousPageChangeListener(object : OnCalendarPageChangeListener {
            override fun onChange() {
                viewModel.onMonthSelected(homeCalendarView.currentPageDate)
            }
        })

        homeCalendarView.setOnForwardPageChangeListener(object : OnCalendarPageChangeListener {
            override fun onChange() {
                viewModel.onMonthSelected(homeCalendarView.currentPageDate)
            }
        })

        homeCalendarView.setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(eventDay: EventDay) {
                // Only the tapped date's Calendar is forwarded, not the event attached to that
                // day.
                viewModel.onDayClicked(eventDay.calendar)
            }
        })

        homeDrawerNotificationsBtn.setOnClickListener {
            openFromDrawer(createNotificationsIntent())
        }

        homeDrawerHistoryBtn.setOnClickListener {
            openFromDrawer(createHistoryIntent())
        }

        homeDrawerExtractBtn.setOnClickListener {
            openFromDrawer(createExtractIntent())
        }

        homeDrawerProfileBtn.setOnClickListener {
            openFromDrawer(createProfileIntent())
        }

        homeDrawerLicensesBtn.setOnClickListener {
            openFromDrawer(Intent(this@HomeActivity, OssLicensesMenuActivity::class.java))
        }

        homeDrawerChangePasswordBtn.setOnClickListener {
            openFromDrawer(createChangePasswordIntent())
        }

        homeDrawerLogoutBtn.setOnClickListener {
            // Logout runs only after OK in the confirmation dialog, and cancel does nothing.
            alert(getString(R.string.home_logout_confirmation)) {
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) {
                    viewModel.onLogoutClicked()
                }
            }.show()
        }


        homeDrawerCloseBtn.setOnClickListener {
            homeDrawerLayout.closeDrawers()
        }

        homeDrawerVersionTv.setOnLongClickListener {
            startActivity(
                    createExpandedGalleryActivityIntent(
                            Bundle().apply {
                                putSerializable(
                                        "picturesKey",
                                        listOf(Picture(url ="http://www.studio.example/wp-content/themes/twentyfifteen/images/team.png")) as Serializable
                                )
                            })
            )
            true


        }
    }

    private fun openFromDrawer(intent: Intent) {
        // The screen starts before the drawer closes, so the drawer is already shut when the user
        // comes back.
        startActivitySlideTransition(intent)
        homeDrawerLayout.closeDrawers()
    }

    private fun setObservers() {
        viewModel.calendarOrders.observe(this, Observer { displayCalendarOrders(it) })

        viewModel.monthOrdersList.observe(this, Observer { displayOrdersList(it) })

        viewModel.errorMsgEvents.observe(this, Observer { showErrorToast(it) })

        viewModel.displayBlockDateListener.observe(this, Observer { displayBlockDateBtn(it) })

        viewModel.displayLoadingEvent.observe(this, Observer { displayLoading(it)})

        viewModel.displayCalendarLoadingEvent.observe(this, Observer { displayCalendarLoading(it) })

        // Orders chosen from the list open with check-in hidden, while the next-order card below
        // uses the default and shows it.
        viewModel.openOrderEvent.observe(this, Observer { openOrderDetail(it, false) })

        viewModel.openNextOrderEvent.observe(this, Observer { openOrderDetail(it) })

        viewModel.nextOrder.observe(this, Observer { displayNextOrder(it) })

        viewModel.openChatEvent.observe(this, Observer { openChat(it) })

        viewModel.userPicture.observe(this, Observer { displayUserPicture(it) })

        viewModel.openProfileEvent.observe(this, Observer { openProfile() })

        viewModel.chatHasMessageEvent.observe(this, Observer { setChatStatus(it) })

        viewModel.openBlockDateDialog.observe(this, Observer { openBlockDateDialog(it) })

        viewModel.logoutEvent.observe(this, Observer { openSplash() })

        viewModel.notificationsNumberListener.observe(this, Observer { displayUnreadNotifications(it) })

    }

}
