/*
 * Drives a chat screen. getData reads an employee id from the extras, and newChat asks the
 * repository for a chat and stores its id in firebaseId. getRealTimeChat then attaches a Firebase
 * listener that republishes the whole message list into messageHistory. Text, photo and video
 * sends all need firebaseId and report through the shared success and error events; media sends
 * also toggle onMediaLoading. Photo and video clicks become navigation events, and onCleared
 * detaches the listener and disposes pending Rx subscriptions.
 */
package br.com.telvazo.otto.ui.chat

import android.os.Bundle
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.ChatMessageModel
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.data.repositories.ChatRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import br.com.telvazo.otto.utils.helpers.CameraIntentHelper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.Serializable

class ChatViewModel(private val chatRepository: ChatRepository) : ViewModel() {

    /**
     * Replaced wholesale on each Firebase change; onPhotoClicked reads it to build the gallery.
     */
    val messageHistory = MutableLiveData<List<ChatMessageModel>>()
    val successOnSendMessage = SingleLiveEvent<Void>()
    val errorOnSendMessage = SingleLiveEvent<Void>()
    val firebaseError = SingleLiveEvent<Void>()
    val onPhotoClickEvent = SingleLiveEvent<Bundle>()
    val onVideoClickEvent = SingleLiveEvent<String>()
    val onMediaLoading = SingleLiveEvent<Boolean>()
    /**
     * Read by sendMessage at call time and not cleared here after a send.
     */
    var messageToSend = ""
    /**
     * Null until newChat succeeds; every send method and getRealTimeChat silently do nothing while
     * it is null.
     */
    private var firebaseId: String? = null
    private val disposable = CompositeDisposable()
    private var chatReference: DatabaseReference? = null
    private var chatListener: ValueEventListener? = null

    fun sendMessage() {
        // Whitespace-only text such as "  " fails isNotBlank and is dropped without any event.
        firebaseId?.let { notNullFirebaseId ->
            if (messageToSend.isNotBlank()) {
                disposable.add(
                    chatRepository.sendMessage(notNullFirebaseId, messageToSend)
                        .singleSubscribe(
                            { successOnSendMessage.call() },
                            { errorOnSendMessage.call() })
                )
            }
        }
    }

    private fun getRealTimeChat() {
        firebaseId?.let {
            chatReference = chatRepository.getRealTimeChat(it)
            // The returned listener is kept with chatReference because onCleared needs both to
            // detach it.
            chatListener = chatReference?.addValueEventListener(object : ValueEventListener {

                override fun onCancelled(databaseError: DatabaseError) {
                    firebaseError.call()
                    Log.d("ChatViewModel", databaseError.message)
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val messages = mutableListOf<ChatMessageModel>()
                    // Each change delivers the full snapshot, so the list is rebuilt from scratch;
                    // children that throw or map to null are skipped rather than failing the
                    // update.
                    dataSnapshot.children.forEach { child ->
                        try {
                            child.getValue(ChatMessageModel::class.java)?.let { message ->
                                messages.add(message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    messageHistory.value = messages
                }
            })
        }
    }

    private fun sendPhoto(picture: File) {
        firebaseId?.let { notNullFirebaseId ->
            onMediaLoading.value = true
            disposable.add(
                chatRepository.sendPicture(notNullFirebaseId, picture)
                    .singleSubscribe(
                        {
                            successOnSendMessage.call()
                            onMediaLoading.value = false
                        },
                        {
                            errorOnSendMessage.call()
                            onMediaLoading.value = false
                        })
            )
        }
    }

    private fun sendVideo(video: File) {
        firebaseId?.let { notNullFirebaseId ->
            onMediaLoading.value = true
            disposable.add(
                chatRepository.sendVideo(notNullFirebaseId, video)
                    .singleSubscribe(
                        {
                            successOnSendMessage.call()
                            onMediaLoading.value = false
                        },
                        {
                            errorOnSendMessage.call()
                            onMediaLoading.value = false
                        })
            )
        }
    }

    fun sendFile(file: File) {
        // Only paths recognised as video go to sendVideo; every other file is sent as a photo.
        if (CameraIntentHelper.isVideoFile(file.path))
            sendVideo(file)
        else
            sendPhoto(file)
    }

    fun onPhotoClicked(url: String) {
        // Builds the gallery from messages that carry a non-empty picture, in history order.
        val picturesList = messageHistory
            .value
            ?.filter { it.picture.isNullOrEmpty().not() }
            ?.map { Picture(null, it.picture, null) }

        picturesList?.let { list ->
            onPhotoClickEvent.value = Bundle().apply {
                // Position of the clicked url in that gallery: with pictures a, b, c and url b
                // this is 1, while an unknown url makes find return null so indexOf gives -1.
                putInt("startPositionKey", list.indexOf(list.find { it.url == url }))
                putSerializable("picturesKey", list as Serializable)
            }
        }
    }

    fun onVideoClicked(url: String) {
        onVideoClickEvent.value = url
    }

    //region Obtaining chat
    fun getData(extras: Bundle?) {
        extras?.let {
            // Without extras or this key no chat is created and firebaseId stays null.
            extras.getString("employeeIdExtraKey")?.let { employeeId ->
                newChat(employeeId)
            }
        }
    }

    private fun newChat(employeeId: String) {
        // On failure firebaseId stays null, so sends and the live listener never start, and the
        // chat error is shown.
        disposable.add(
            chatRepository.newChat(employeeId)
                .singleSubscribe(
                    {
                        firebaseId = it.id
                        // Listening starts only once the id is known, since the Firebase reference
                        // is derived from it.
                        getRealTimeChat()
                    },
                    { firebaseError.call() })
        )
    }
    // endregion

    override fun onCleared() {
        // The live listener and pending requests end with the screen.
        chatListener?.let { chatReference?.removeEventListener(it) }
        disposable.dispose()
        super.onCleared()
    }

    /**
     * Returns a ChatViewModel whatever modelClass is asked for; the cast only satisfies the
     * generic signature.
     */
    class ChatViewModelFactory(
        private val chatRepository: ChatRepository
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ChatViewModel(chatRepository) as T
        }
    }
}
