/*
 * Declares chat operations: unread lookups and new chats come back as Singles, while
 * getRealTimeChat hands out a Firebase DatabaseReference that callers listen to directly.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.models.ChatUnreadResponse
import br.com.telvazo.otto.data.remote.models.NewChatResponse
import com.google.firebase.database.DatabaseReference
import io.reactivex.Single
import java.io.File

interface ChatRepository {
    fun getUnreadMessages(): Single<ChatUnreadResponse>

    fun newChat(employeeId: String): Single<NewChatResponse>

    fun getRealTimeChat(firebaseId: String): DatabaseReference

    fun sendMessage(firebaseId: String, text: String): Single<Any>

    /**
     * Takes a raw File; building the upload part is left to the implementation.
     */
    fun sendPicture(firebaseId: String, picture: File): Single<Any>

    fun sendVideo(firebaseId: String, video: File): Single<Any>
}
