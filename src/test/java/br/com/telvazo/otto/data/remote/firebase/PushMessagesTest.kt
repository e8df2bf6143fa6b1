/*
 * Drives the app's FirebaseMessagingService directly with RemoteMessage objects, after resetting
 * TestBackend and storing a signed-in session. An order push while the process counts as
 * foreground starts OrderSolicitationActivity with the parsed OrderSolicitation, or with none when
 * the data is malformed. Other pushes, and order pushes in the background, post notifications that
 * open SplashActivity. A new token must reach the employee's device record, both through
 * onNewToken and through FbInstanceIdService.
 */
package br.com.telvazo.otto.data.remote.firebase

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.os.Build
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.new_order_request.OrderSolicitationActivity
import br.com.telvazo.otto.ui.splash.SplashActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_order_solicitation.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = TestBackend.server.state

    @Before
    fun setUp() {
        TestBackend.fresh(); TestBackend.signIn()
    }

    /**
     * Foreground is faked through ActivityManager's process list: one entry for the app's own
     * package, at foreground or cached importance.
     */
    private fun inForeground(foreground: Boolean) {
        val process = RunningAppProcessInfo(app.packageName, 1, null)
        process.importance = if (foreground) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
    }

    private fun service() = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()

    private fun notification(id: Int): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /** The office's push for a pending request of the stand-in. */
    private fun requestData(): Map<String, String> {
        // The order is added to the server state for employee e-1, two days ahead, so the id and
        // time window in the push point to an order the server knows.
        val request = state.addRequest("e-1", daysFromToday = 2, clientName = "Carla Dias")
        // Every value in the data map is a string. order_address is the address as Gson JSON, and
        // expiration must come out as the number 240.
        return mapOf("order_id" to request.order.id, "client_name" to "Carla Dias", "order_period" to "Manhã",
            "order_from" to request.window_from, "order_to" to request.window_to, "expiration" to "240",
            "order_title" to "Instalação de ar-condicionado", "order_address" to Gson().toJson(request.order.address))
    }

    @Test
    fun orderMessageInTheForegroundOpensTheOrderRequest() {
        inForeground(true)
        val data = requestData()
        service().onMessageReceived(RemoteMessage("office", data))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(OrderSolicitationActivity::class.java.name, intent.component!!.className)
        val solicitation = intent.getSerializableExtra(OrderSolicitationActivity.SOLICITATION_KEY) as OrderSolicitation
        assertEquals("Rua Augusta", solicitation.order_address!!.street)
        assertEquals(240, solicitation.expiration)
        val screen = Robolectric.buildActivity(OrderSolicitationActivity::class.java, intent).setup().get()
        assertEquals("Carla Dias", screen.itemAppointmentClientTv.text.toString())

        // A malformed request opens the error screen
        service().onMessageReceived(RemoteMessage("office", data + ("order_address" to "{rua")))
        val error = shadowOf(app).nextStartedActivity
        assertEquals(OrderSolicitationActivity::class.java.name, error.component!!.className)
        assertNull(error.extras?.get(OrderSolicitationActivity.SOLICITATION_KEY))
    }

    @Test
    fun otherMessagesBecomeSystemNotificationsOpeningTheSplash() {
        val service = service()
        inForeground(false)
        // This order push carries a message and arrives while the app is in the background, so it
        // becomes a notification instead of a screen.
        service.onMessageReceived(RemoteMessage("office", requestData() + ("message" to "Novo pedido")))
        inForeground(true)
        service.onMessageReceived(RemoteMessage("office", mapOf("message" to "Seu extrato mudou")))
        // Notification ids follow arrival order, starting at 0. Each one has the same title and
        // opens SplashActivity.
        for ((id, text) in listOf(0 to "Novo pedido", 1 to "Seu extrato mudou")) {
            val posted = notification(id)
            assertEquals("Por favor cheque seu app Otto!", posted.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(SplashActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        }
        // Neither push started an activity, including the foreground one that had only a message.
        assertNull(shadowOf(app).nextStartedActivity)

        // A notification payload with no data is posted too, under the next id, 2.
        service.onMessageReceived(RemoteMessage("office", notification = RemoteMessage.Notification("Otto", "Bom dia")))
        assertEquals("Bom dia", notification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun newTokenIsRegisteredWithTheDevice() {
        val employee = state.employee("e-1")!!
        service().onNewToken("fresh")
        // The device is saved through a server call whose result lands on the main looper, so the
        // test waits. The stored token is FirebaseInstanceId's own, not the value passed to
        // onNewToken.
        idleUntil("token stored") { employee.device != null }
        val device = employee.device!!
        assertEquals(listOf(FirebaseInstanceId.getInstance().token, "Android ${Build.VERSION.SDK_INT}", Build.MODEL),
            listOf(device.token, device.os, device.device))

        // Clearing the record lets the next wait see a new registration made by
        // FbInstanceIdService's start command.
        employee.device = null
        Robolectric.buildService(FbInstaceIdService.FbInstanceIdService::class.java).create().startCommand(0, 1)
        idleUntil("token stored again") { employee.device?.token == device.token }
    }
}
