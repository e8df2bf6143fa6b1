/*
 * Tests the notifications screen against the signed-in test backend: the first page of rows with
 * their texts and new marks, a single placeholder row when the server has none, and a toast when
 * the request fails. boundRows and textOf read the rows that the RecyclerView has actually bound.
 */
package br.com.telvazo.otto.ui.notifications

import android.view.View
import br.com.telvazo.otto.*
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.ui.boundRows
import br.com.telvazo.otto.ui.textOf
import kotlinx.android.synthetic.main.activity_notifications.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    private fun start() = Robolectric.buildActivity(NotificationsActivity::class.java,
        RuntimeEnvironment.getApplication().createNotificationsIntent()).setup().get()

    @Test
    fun firstPageShowsTenWithTheNewMark() {
        val activity = start()
        // The rows arrive asynchronously, so the test waits for ten bound rows, which make up the
        // first page.
        idleUntil("notifications") { activity.notificationsRv.boundRows().size == 10 }
        val rows = activity.notificationsRv.boundRows()
        assertEquals("Novo pedido", rows[0].textOf(R.id.notificationTitleTv))
        assertEquals("Você tem um novo pedido para amanhã.", rows[0].textOf(R.id.notificationMessageTv))
        assertEquals(TestBackend.server.state.notifications[0].date, rows[0].textOf(R.id.notificationDateTv))
        // Only the first three rows of the backend data carry the new mark; the fourth does not.
        assertEquals(listOf(true, true, true, false), rows.take(4).map { it.findViewById<View>(R.id.notificationIsNewIv).visibility == View.VISIBLE })
    }

    @Test
    fun noneShowsThePlaceholderAndAnErrorItsToast() {
        TestBackend.server.state.notifications.clear()
        val empty = start()
        // An empty list binds one placeholder row instead of none.
        idleUntil("placeholder") { empty.notificationsRv.boundRows().size == 1 }
        assertEquals("Nenhuma notificação", empty.notificationsRv.boundRows()[0].textOf(R.id.item_default_title))

        // Without a session cookie the request fails, and the error is shown as a toast that
        // starts with "Sessão expirada".
        PreferencesHelper.getInstance().sessionCookie = null
        start()
        idleUntil("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sessão expirada"))
    }
}
