/*
 * Runs the chat screen. It passes the launching intent's extras to ChatViewModel, connects the
 * input field and the camera, file and send buttons, and renders what the view model's LiveData
 * emits. Typed text reaches the view model through a debounced watcher and is sent when the send
 * button is tapped. Picked media arrives through UpdateMediaHelper callbacks and goes to sendFile.
 * Photo and video taps in the adapter go through the view model and come back as events that open
 * a gallery screen or a full-screen WebView. Permission and activity results must be forwarded to
 * the helper for its camera and gallery flows to finish.
 */
package br.com.telvazo.otto.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.service.obspicture.createExpandedGalleryActivityIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.addTextWatcherDebounce
import br.com.telvazo.otto.utils.extensions.loadVideo
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import br.com.telvazo.otto.utils.helpers.UpdateMediaHelper
import java.io.File

class ChatActivity : BaseActivity(), UpdateMediaHelper.OnRequestReady {

    companion object {
        /**
         * Key for the employee id in the launching intent's extras, which are passed to getData as
         * a bundle.
         */
        const val EMPLOYEE_ID_EXTRA_KEY = "employeeIdExtraKey"
    }

    internal val viewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getChatViewModelFactory())[ChatViewModel::class.java]
    }

    /**
     * On first access the adapter attaches itself to chatRv. That first access happens in the
     * messageHistory observer. A null video id is passed on as an empty string.
     */
    private val adapter by lazy {
        ChatAdapter(
                { viewModel.onPhotoClicked(it) },
                { viewModel.onVideoClicked(it.orEmpty()) }
        ).also {
            findViewById<RecyclerView>(R.id.chatRv).setup(it)
        }
    }

    /**
     * This activity is both the host and the OnRequestReady listener, so results come back in
     * onMediaReady and onMediaFailed.
     */
    private val mediaHelper by lazy { UpdateMediaHelper(this, this, false, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        setToolbar(getString(R.string.chat_title))
        // Extras are nullable here, for example when the activity is started without any.
        viewModel.getData(intent.extras)
        setUpListeners()
        setObservers()
    }

    private fun setUpListeners() {
        findViewById<View>(R.id.chatInsert).apply {
            // messageToSend is updated only after the debounce delay, so it can lag behind what is
            // shown in the field.
            findViewById<EditText>(R.id.chatInsertEt).addTextWatcherDebounce(100) { viewModel.messageToSend = it }
            findViewById<Button>(R.id.chatCameraBtn).setOnClickListener { mediaHelper.takePhotoCamera() }
            findViewById<Button>(R.id.chatFileChooserBtn).setOnClickListener { mediaHelper.takePhotoMedia() }
            findViewById<Button>(R.id.chatSendBtn).setOnClickListener { viewModel.sendMessage() }
        }
    }

    private fun setObservers() {
        viewModel.apply {

            messageHistory.observe(this@ChatActivity, Observer {
                adapter.mList = it
                findViewById<RecyclerView>(R.id.chatRv).smoothScrollToPosition(it.size)
            })

            successOnSendMessage.observe(this@ChatActivity, Observer {
                findViewById<View>(R.id.chatInsert).apply {
                    // The field is cleared only on success, so failed text stays for a retry.
                    // Clearing also goes through the debounced watcher.
                    findViewById<EditText>(R.id.chatInsertEt).text.clear()
                }
            })

            errorOnSendMessage.observe(this@ChatActivity, Observer {
                showErrorToast(getString(R.string.error_send_chat_message))
            })

            firebaseError.observe(this@ChatActivity, Observer {
                showErrorToast(getString(R.string.error_firebase_chat_message))
            })

            onPhotoClickEvent.observe(this@ChatActivity, Observer {
                startActivitySlideTransition(createExpandedGalleryActivityIntent(it))
            })

            onVideoClickEvent.observe(this@ChatActivity, Observer {
                // The WebView overlays the chat until onBackPressed hides it.
                findViewById<WebView>(R.id.chatVideoFullScreen).apply {
                    visibility = View.VISIBLE
                    loadVideo(it)
                }
            })

            onMediaLoading.observe(this@ChatActivity, Observer { findViewById<ProgressBar>(R.id.chatPb).setVisible(it) })
        }
    }

    override fun onMediaReady(file: File?, fromCamera: Boolean, isImage: Boolean) {
        // A null file is dropped without any message.
        file?.let { viewModel.sendFile(it) }
    }

    override fun onMediaFailed(code: Int, msg: String) { showErrorToast(msg) }

    override fun onBackPressed() {
        findViewById<WebView>(R.id.chatVideoFullScreen).apply {
            // Back first closes the video overlay. Normal back navigation runs only when the
            // overlay is not visible.
            if(this.visibility == View.VISIBLE)
                this.visibility = View.GONE
            else
                super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forward, the helper would never learn that a permission was granted.
        mediaHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult( requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mediaHelper.onActivityResult(requestCode, resultCode, data)
    }
}
