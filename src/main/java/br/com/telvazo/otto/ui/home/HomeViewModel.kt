/*
 * Holds the orders and order dates of one month, loaded through OrderRepository, and publishes
 * them as LiveData for a calendar and an order list. Clicks become one-shot SingleLiveEvents that
 * the screen observes to open orders, chat, profile or the block-date dialog. getMonthOrders and
 * blockUnblockPeriod both overwrite currentOrders and currentDates, and onDayClicked and
 * onBlockDateClicked read them, so a day click only matches against the data loaded last.
 * Construction starts loading the current month, reads the user picture and the unread
 * notification count, and schedules getNewOrder five seconds later.
 */
package br.com.telvazo.otto.ui.home

import android.os.Handler

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.local.model.BlockDateModel
import br.com.telvazo.otto.data.local.model.BlockPeriodModel
import br.com.telvazo.otto.data.local.model.CalendarBlockModel
import br.com.telvazo.otto.data.remote.RetrofitException
import br.com.telvazo.otto.data.remote.models.Address
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.OrderDate
import br.com.telvazo.otto.data.remote.models.Service
import br.com.telvazo.otto.data.remote.models.ServiceItem
import br.com.telvazo.otto.data.remote.models.toEventDay
import br.com.telvazo.otto.data.repositories.ChatRepository
import br.com.telvazo.otto.data.repositories.NotificationsRepository
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.data.repositories.UserRepository
import br.com.telvazo.otto.utils.extensions.displayName
import br.com.telvazo.otto.utils.extensions.singleSubscribe

import com.applandeo.materialcalendarview.EventDay

import java.util.Calendar

class HomeViewModel(private val orderRepo: OrderRepository,
                    private val userRepo: UserRepository,
                    private val chatRepo: ChatRepository,
                    private val notiRepo: NotificationsRepository) : ViewModel() {

    private var curSelectedDay: Calendar? = null

    val calendarOrders = MutableLiveData<List<EventDay>>()
    val nextOrder = MutableLiveData<Order>()
    val monthOrdersList = MutableLiveData<List<Order>>()
    /**
     * Cached from the latest successful month load or block update. Both lists start empty, so a
     * day clicked before any load gets an empty order list and a placeholder date.
     */
    private var currentOrders = listOf<Order>()
    private var currentDates = listOf<OrderDate>()
    val userPicture = MutableLiveData<String>()
    val chatHasMessageEvent = MutableLiveData<Boolean>()
    val errorMsgEvents = SingleLiveEvent<String>()
    val displayLoadingEvent = SingleLiveEvent<Boolean>()
    val displayCalendarLoadingEvent = SingleLiveEvent<Boolean>()
    /**
     * Holds a model with a true first flag when today or a later day is selected, and null for
     * past days. A month change or a finished block update resets it to (false, false).
     */
    val displayBlockDateListener = SingleLiveEvent<CalendarBlockModel>()

    val openOrderEvent = SingleLiveEvent<Order>()
    val openNextOrderEvent = SingleLiveEvent<Order>()
    val openChatEvent = SingleLiveEvent<String>()
    val openProfileEvent = SingleLiveEvent<Void>()
    val openBlockDateDialog = SingleLiveEvent<BlockDateModel>()
    val logoutEvent = SingleLiveEvent<Void>()

    val notificationsNumberListener = MutableLiveData<Int>()


    init {
        val cal = Calendar.getInstance()
        onMonthSelected(cal, true)
        loadUserPicture()
        loadNotifications()
        // Runs 5000 ms after construction through a Handler.
        Handler().postDelayed({ getNewOrder() }, 5000)
    }


    fun onDayClicked(date: Calendar) {
        // Days are matched by their "dd/MM/yyyy" text. A day with no entry gets a placeholder
        // OrderDate carrying only that text, so the order filter still runs on that text.
        val orderDate = currentDates.find { it.date == date.time.displayName("dd/MM/yyyy")} ?: OrderDate(date.time.displayName("dd/MM/yyyy"), null, null)
        curSelectedDay = date
        monthOrdersList.value = currentOrders.filter { it.dateCal.time.displayName("dd/MM/yyyy") == orderDate.date }
        // Only the year and the day of the year are compared. If today is day 100, day 100 or
        // later of the same year passes, as does any day of a later year, while day 99 of the same
        // year gives null.
        val today = Calendar.getInstance()
        val dayOfYear = today.get(Calendar.DAY_OF_YEAR)
        val selDay = date.get(Calendar.DAY_OF_YEAR)
        val curYear = today.get(Calendar.YEAR)
        val selYear = date.get(Calendar.YEAR)
        // Blocking is only offered for today or later days
        displayBlockDateListener.value =
                if (selYear > curYear || (selYear == curYear && selDay >= dayOfYear))
                    CalendarBlockModel(
                        true,
                        orderDate.isUnblocked
                    )
                else null
    }

    /**
     * Forwards whatever nextOrder holds. That is null before getNextOrder has delivered, or after
     * a 404.
     */
    fun onNextOrderClicked() {
        openNextOrderEvent.value = nextOrder.value
    }

    /**
     * Calendar.MONTH is zero-based and goes to the repository unchanged. The block model is reset
     * because no day is selected in the new month.
     */
    fun onMonthSelected(cal: Calendar, firstLoading: Boolean = false) {
        getMonthOrders(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), firstLoading)
        displayBlockDateListener.value = CalendarBlockModel(false, false)
    }

    fun onOrderClicked(order: Order) {
        openOrderEvent.value = order
    }

    fun onChatClicked() {
        openChatEvent.value = userRepo.getUserId()
    }

    fun onProfileClicked() {
        openProfileEvent.call()
    }

    fun loadUserPicture() {
        userPicture.value = userRepo.getUserPicture()
    }

    /**
     * Only the success path is handled here. Nothing in this class calls it, so the screen has to
     * trigger it.
     */
    fun checkIfChatHasMessage() {
        chatRepo.getUnreadMessages()
            .singleSubscribe {
                chatHasMessageEvent.value = it.unread
            }
    }

    /**
     * The day is resolved exactly as in onDayClicked. A date whose status is "11" returns before
     * any request is made.
     */
    fun onBlockDateClicked(date: Calendar) {
        val orderDate = currentDates.find { it.date == date.time.displayName("dd/MM/yyyy") }
            ?: OrderDate(date.time.displayName("dd/MM/yyyy"), null, null)
        if(orderDate.status == "11") return

        // Working periods are requested by the "dd/MM/yyyy" text of the day. Both the success and
        // the error path clear the calendar spinner; the dialog model carries the day, its
        // resolved OrderDate and the periods.
        orderRepo.getWorkingPeriods(date.time.displayName("dd/MM/yyyy")).singleSubscribe({periods ->
            displayCalendarLoadingEvent.value = false
            openBlockDateDialog.value = BlockDateModel(date, orderDate, periods)
        },{
            displayCalendarLoadingEvent.value = false
            errorMsgEvents.value = it.message
        })


    }

    fun onLogoutClicked() {
        // On success the logout event fires with no payload, and on failure the throwable's
        // message goes to errorMsgEvents.
        userRepo.logout().singleSubscribe({
            logoutEvent.call()
        }, {
            errorMsgEvents.value = it.message
        })
    }

    private fun loadNotifications() {
        notiRepo.unreadNotifications().singleSubscribe {
            notificationsNumberListener.value = it
        }
    }

    /**
     * The response holds the whole month again. It replaces both caches just as getMonthOrders
     * does, so the list shows every order of the month, not just the selected day's, and the block
     * model is reset.
     */
    fun blockUnblockPeriod(date: Calendar, block: Boolean, period: BlockPeriodModel) {
        displayCalendarLoadingEvent.value = true
        orderRepo.blockUnblockDate(block, period, date)
            .singleSubscribe({
                displayCalendarLoadingEvent.value = false
                currentOrders = it.orders ?: listOf()
                monthOrdersList.value = currentOrders
                currentDates = it.dates ?: listOf()
                calendarOrders.value = currentDates.map { it.toEventDay() }
                displayBlockDateListener.value = CalendarBlockModel(false, false)
            }, {
                displayCalendarLoadingEvent.value = false
                errorMsgEvents.value = it.message
            })
    }


    fun getNewOrder() {
        val service =
            Service(
                null, null, 27, null, null, null, null, 300, null, null, null,
                "9234nf", null, "Instalar ar condicionado",
                null, null, null, null, null, null, null, 1
            )
        val service1 =
            Service(
                null, null, 27, null, null, null, null, 300, null, null, null,
                "9s34nf", null, "Instalar Tv a cabo",
                null, null, null, null, null, null, null, 1
            )
        Order(
            "09adsflkjsdf9",
            Address(
                id = "2873423j",
                complement = null,
                street = "Avenida Exemplo",
                number = "1232",
                neighborhood = "Pinheiros",
                city = "São Paulo",
                zip = "09232-123",
                state = "São Paulo",
                lat = 0.0,
                lng = 0.0,
                country = "Brasil"
            ),
            null,
            null,
            null,
            null,
            "29/12/2018 09:00",
            "29/12/2018 12:00",
            299,
            "Manhã",
            500.0,
            listOf(
                ServiceItem(
                    id = "9028434",
                    name = "Ar condicionado",
                    quantity = 1,
                    total = 300,
                    service = service
                ),
                ServiceItem(
                    id = "134jfsfn",
                    name = "Geladeira",
                    quantity = 1,
                    total = 200,
                    service = service1
                )
            ),
            null,
            null,
            null,
            null,
            null,
            false
        )

    }


    /**
     * A 404 clears nextOrder, meaning there is no next order, while any other HTTP code shows the
     * message. A failure that is not a RetrofitException makes the cast throw ClassCastException,
     * which the catch swallows, so no error is shown.
     */
    fun getNextOrder() {
        orderRepo.getNextOrder().singleSubscribe({
            nextOrder.value = it
        }, {
            try {
                val err = it as RetrofitException
                if(err.response.code() != 404) {
                    errorMsgEvents.value = it.message
                }else {
                    nextOrder.value = null
                }
            }catch (ex: Exception) {
                // errors without an HTTP response are ignored
            }
        })
    }

    /**
     * firstLoading decides which spinner shows. init passes true, which gives displayLoadingEvent
     * true and the calendar spinner false, while later month changes show only the calendar
     * spinner. Both are cleared on success and on failure.
     */
    private fun getMonthOrders(month: Int, year: Int, firstLoading: Boolean) {
        displayLoadingEvent.value = firstLoading
        displayCalendarLoadingEvent.value = !firstLoading
        orderRepo.getMonthOrders(month, year).singleSubscribe({
            // Null orders or dates from the response become empty lists. Each date is mapped with
            // toEventDay so the calendar can mark it.
            currentOrders = it.orders ?: listOf()
            monthOrdersList.value = currentOrders
            currentDates = it.dates ?: listOf()
            calendarOrders.value = currentDates.map { it.toEventDay() }
            displayLoadingEvent.value = false
            displayCalendarLoadingEvent.value = false
        }, {
            errorMsgEvents.value = it.message
            displayLoadingEvent.value = false
            displayCalendarLoadingEvent.value = false
        })
    }

}
