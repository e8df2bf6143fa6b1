/*
 * Exercises the chat screen and its view model against the test backend's chat for employee e-1,
 * whose stored messages back the messages property. start opens the activity and waits for the
 * single office message. send and pick drive the text field and the camera or gallery buttons,
 * answering any permission request and then the result of the activity that was started. The tests
 * check what reaches the server and what is bound in chatRv, the full-screen video's back
 * handling, the adapter's row types and gallery start positions, and that a cleared ViewModelStore
 * stops further messages.
 */
package br.com.telvazo.otto.ui.chat

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import br.com.telvazo.otto.data.remote.datasources.ChatRemoteDataSource
import br.com.telvazo.otto.*
import br.com.telvazo.otto.data.remote.models.ChatMessageModel
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.ui.boundRows
import br.com.telvazo.otto.ui.service.obspicture.ExpandedGalleryActivity
import br.com.telvazo.otto.ui.textOf
import br.com.telvazo.otto.utils.AppInjector
import java.io.ByteArrayInputStream
import java.time.Duration
import kotlinx.android.synthetic.main.activity_chat.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * A getter, so each read sees the server's current messages for chat-e-1; getValue throws if
     * that chat is absent.
     */
    private val messages get() = TestBackend.server.state.chats.getValue("chat-e-1").values

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    /**
     * Waits for exactly one bound row, the office message, so the row counts later in each test
     * start at one.
     */
    private fun start() = Robolectric.buildActivity(ChatActivity::class.java,
        RuntimeEnvironment.getApplication().createChatActivityIntent("e-1")).setup().get()
            .also { chat -> idleUntil("office message") { chat.chatRv.boundRows().size == 1 } }

    /** Types into the field and lets its 100 ms debounce pass, then sends. */
    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.chatInsertEt).setText(text)
        // 150 ms is longer than the debounce, so the typed text has settled before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        chat.findViewById<View>(R.id.chatSendBtn).performClick()
    }

    /** Grants what the button asks for and hands [data] back as the camera or the gallery would. */
    private fun pick(chat: ChatActivity, button: Int, data: Intent) {
        chat.findViewById<View>(button).performClick()
        // lastRequestedPermission is null when the button asks for nothing, and the grant step is
        // then skipped; otherwise the permissions are granted and the callback is called by hand.
        shadowOf(chat).lastRequestedPermission?.let {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*it.requestedPermissions)
            chat.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // The result is delivered with RESULT_OK to whichever intent the button started for
        // result.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    @Test
    fun opensTheChatSendsTextAndACameraPictureThatOpensTheGallery() {
        val chat = start()
        // The seeded office message shows the relative-time label for two hours ago.
        assertEquals("2 horas atrás", chat.chatRv.boundRows()[0].textOf(R.id.chatMessageTimeTv))

        send(chat, "Cheguei ao cliente")
        idleUntil("own message") { chat.chatRv.boundRows().size == 2 }
        assertEquals("Cheguei ao cliente", chat.chatRv.boundRows()[1].textOf(R.id.chatMessageTv))
        // The input is cleared after a successful send.
        assertEquals("", chat.findViewById<EditText>(R.id.chatInsertEt).text.toString())

        // The camera answer carries an 8x8 bitmap in the data extra; the test then waits for a
        // third row and a stored message with a non-blank picture.
        pick(chat, R.id.chatCameraBtn, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        idleUntil("picture message") { chat.chatRv.boundRows().size == 3 }
        assertTrue(messages.last().picture.isNotBlank())
        chat.chatRv.boundRows()[2].findViewById<View>(R.id.chatMessageIv).performClick()
        val gallery = shadowOf(chat).nextStartedActivity
        assertEquals(ExpandedGalleryActivity::class.java.name, gallery.component!!.className)
        // Start position 0 means the tapped picture is the first picture among the chat's
        // messages.
        assertEquals(0, gallery.getBundleExtra(ExpandedGalleryActivity.PICTURES_EXTRA_KEY)!!.getInt("startPositionKey"))
    }

    @Test
    fun blankTextIsNotSentAndAGalleryVideoPlaysUntilBack() {
        val chat = start()
        // Blank text is not sent: after the video, the server holds two messages, the office one
        // and the video.
        send(chat, "   ")
        val video = Uri.parse("content://gallery.example/video/clip.mp4")
        // Registering a 64-byte stream lets contentResolver open this URI when the chosen file is
        // read.
        shadowOf(chat.contentResolver).registerInputStream(video, ByteArrayInputStream(ByteArray(64)))
        pick(chat, R.id.chatFileChooserBtn, Intent().setData(video))
        idleUntil("video message") { chat.chatRv.boundRows().size == 2 }
        assertEquals(2, messages.size)
        assertTrue(messages.last().video.isNotBlank())

        chat.chatRv.boundRows()[1].findViewById<View>(R.id.chatMessageIb).performClick()
        assertEquals(View.VISIBLE, chat.chatVideoFullScreen.visibility)
        // The first back only hides the full-screen video and keeps the activity; the second
        // finishes it.
        chat.onBackPressed()
        assertEquals(View.GONE, chat.chatVideoFullScreen.visibility)
        assertFalse(chat.isFinishing)
        chat.onBackPressed()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun rowTypesAndTheGalleryFollowTheMessages() {
        // Empty click lambdas, because only the row types matter here.
        val adapter = ChatAdapter({}, {})
        adapter.mList = listOf(ChatMessageModel(text = "central", picture = "p0", isAdmin = true), ChatMessageModel(text = "eu"),
            ChatMessageModel(picture = "p1"), ChatMessageModel(video = "v1"))
        // Destructuring takes, in order, the view types of an admin message, own text, a picture
        // and a video.
        val (office, text, picture, video) = (0..3).map { adapter.getItemViewType(it) }
        assertEquals(picture, video)
        // Picture and video share one type, while office, text and picture are three distinct
        // types.
        assertEquals(3, setOf(office, text, picture).size)

        val vm = AppInjector.getChatViewModelFactory().create(ChatViewModel::class.java)
        // The gallery list collects the pictures of every message in the history, the admin one
        // included, so p1 sits at index 1.
        vm.messageHistory.value = adapter.mList + ChatMessageModel(picture = "p2")
        vm.onPhotoClicked("p1")
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("p0", "p1", "p2"), (vm.onPhotoClickEvent.value!!.getSerializable("picturesKey") as List<Picture>).map { it.url })
        assertEquals(1, vm.onPhotoClickEvent.value!!.getInt("startPositionKey"))
        // A url that is not in the history gives start position -1 instead of failing.
        vm.onPhotoClicked("gone")
        assertEquals(-1, vm.onPhotoClickEvent.value!!.getInt("startPositionKey"))

        // A picture without a video field is shown and tapped; the holder reused for a video row drops the tap
        var tapped: String? = null
        val media = ChatAdapter({ tapped = it }, {})
        media.mList = listOf(ChatMessageModel(picture = "p1", video = null), ChatMessageModel(video = "v1"))
        val holder = media.createViewHolder(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)),
            media.getItemViewType(0))
        media.bindViewHolder(holder, 0)
        holder.itemView.findViewById<View>(R.id.chatMessageIv).performClick()
        assertEquals("p1", tapped)
        tapped = null
        // Rebinding the same holder to the video row checks that the earlier picture listener does
        // not survive the reuse.
        media.bindViewHolder(holder, 1)
        holder.itemView.findViewById<View>(R.id.chatMessageIv).performClick()
        assertNull(tapped)
    }

    @Test
    fun aClosedChatStopsListening() {
        val store = ViewModelStore()
        // The model lives in its own ViewModelStore, so store.clear() below calls onCleared the
        // way a closing activity would.
        val vm = ViewModelProvider(store, AppInjector.getChatViewModelFactory())[ChatViewModel::class.java]
        // getData receives the employee id in the same bundle key the activity's extras use.
        vm.getData(bundleOf(ChatActivity.EMPLOYEE_ID_EXTRA_KEY to "e-1"))
        idleUntil("office message") { vm.messageHistory.value?.size == 1 }
        store.clear()
        // The message is sent straight through the data source after clear; blockingGet waits
        // until the send completes.
        ChatRemoteDataSource.sendMessage("chat-e-1", "Depois de fechar").blockingGet()
        Thread.sleep(1500) // three polls' time
        shadowOf(Looper.getMainLooper()).idle()
        // The history still has one message, so no poll updated it after the model was cleared.
        assertEquals(1, vm.messageHistory.value!!.size)
    }
}
