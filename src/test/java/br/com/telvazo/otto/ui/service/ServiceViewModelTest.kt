/*
 * Tests ServiceViewModel directly, with order o-3 read as the app reads it, handed in through a
 * bundle under "orderKey" as the screen does. It covers what finishing requires, how pictures are
 * split into shown and counted, the hour around the start in which check-in is offered, and an
 * order with no start date.
 */
package br.com.telvazo.otto.ui.service

import androidx.core.os.bundleOf
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.utils.AppInjector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceViewModelTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh view model.
     */
    private val model = AppInjector.getServiceViewModelFactory().create(ServiceViewModel::class.java)
    private lateinit var order: Order

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
        order = appOrder("o-3")
    }

    private fun show(o: Order) = model.setOrder(bundleOf("orderKey" to o))

    @Test
    fun finishNeedsObservationAndPicturesAndAsksWhetherAProblemWasSolved() {
        val events = mutableListOf<String?>()
        model.onIncompleteEvent.observeForever { events += "incomplete" }
        model.onFinishEvent.observeForever { events += it }
        // The trace is: a blank observation gives incomplete, no pictures gives incomplete, a
        // complete order gives its end instructions, and had_problem gives a null finish event
        // (asking whether the problem was solved). Then isServiceDone on that same order gives the
        // instructions again.
        for (o in listOf(order.copy(observation = " "), order.copy(pictures = emptyList()), order, order.copy(had_problem = true))) {
            show(o)
            model.onFinishClicked()
        }
        model.isServiceDone = true
        model.onFinishClicked()
        val terms = order.endInstructions
        assertEquals(listOf("incomplete", "incomplete", terms, null, terms), events)
    }

    @Test
    fun threePicturesShowAndTheOthersAreCounted() {
        val pictures = (1..5).map { Picture("p$it", "u$it") }
        // For example, 5 pictures show the first three and count "2" hidden; with three or fewer,
        // the count is null.
        for ((count, hidden) in listOf(0 to null, 3 to null, 4 to "1", 5 to "2")) {
            show(order.copy(pictures = pictures.take(count)))
            assertEquals(pictures.take(minOf(count, 3)), model.getVisiblePictures())
            assertEquals(hidden, model.getNotVisiblePics())
        }
        show(order.copy(pictures = null))
        assertNull(model.getVisiblePictures())
        assertNull(model.getNotVisiblePics())
    }

    @Test
    fun checkInIsOfferedWithinAnHourOfTheStart() {
        // A start 55 minutes before or after now offers check-in; at 65 minutes either way it is
        // not offered.
        for ((minutes, offered) in listOf(-55 to true, 55 to true, 65 to false, -65 to false)) {
            show(order.copy(from = backend.format(Calendar.getInstance().apply { add(Calendar.MINUTE, minutes) })))
            assertEquals("$minutes min", offered, model.showCheckInButton.value)
        }
        // An order without a start date still opens, its day read as today's
        show(order.copy(from = null))
        assertEquals(SimpleDateFormat("dd").format(Date()), order.copy(from = null).day)
    }
}
