/*
 * Reports a problem from the service screen. The problem button shows a dialog fragment under
 * ProblemsDialog.TAG. Its custom content holds a list of four problems loaded from the backend.
 * Choosing one stores the problem on the order, closes the dialog and opens the chat.
 */
package br.com.telvazo.otto.ui.service.problems

import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.chat.ChatActivity
import br.com.telvazo.otto.ui.service.appOrder
import br.com.telvazo.otto.ui.service.checkIn
import br.com.telvazo.otto.ui.service.obspicture.tapRow
import br.com.telvazo.otto.ui.service.openService
import kotlinx.android.synthetic.main.activity_service.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProblemsDialogTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    @Test
    fun aChosenProblemIsReportedAndTheChatOpens() {
        val service = openService(appOrder("o-1") { checkIn() })
        service.serviceProblemBtn.performClick()
        // The dialog fragment is added asynchronously, so the test waits for its tag before
        // reading it.
        idleUntil("problems dialog") { service.supportFragmentManager.findFragmentByTag(ProblemsDialog.TAG) != null }
        val dialog = (service.supportFragmentManager.findFragmentByTag(ProblemsDialog.TAG) as DialogFragment).requireDialog()
        // The problem list is the first child of the dialog's custom content frame.
        val list = dialog.findViewById<FrameLayout>(R.id.dialogCustomContent).getChildAt(0) as RecyclerView
        idleUntil("problems") { list.adapter?.itemCount == 4 }

        // Row 2 is the problem that the backend then stores as p-3.
        list.tapRow(2, R.id.problemBtn)
        var chat: android.content.Intent? = null
        // nextStartedActivity hands an intent out only once, so it is kept in chat on the poll
        // that finds it.
        idleUntil("chat") { shadowOf(service).nextStartedActivity?.also { chat = it } != null }
        assertEquals(ChatActivity::class.java.name, chat!!.component!!.className)
        assertEquals("e-1", chat!!.getStringExtra(ChatActivity.EMPLOYEE_ID_EXTRA_KEY))
        val order = TestBackend.server.state.orders.first { it.id == "o-1" }
        // Both had_problem and the chosen problem_id are stored on o-1.
        assertTrue(order.had_problem)
        assertEquals("p-3", order.problem_id)
        assertTrue(!dialog.isShowing)
    }
}
