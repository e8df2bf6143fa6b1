/*
 * Sends messages, pictures and videos and opens chats through the REST chat service, while chat
 * content is read through a Firebase Realtime Database reference. The methods only forward their
 * arguments and keep no state beyond the service, which is built on first use of the object.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.ChatUnreadResponse
import br.com.telvazo.otto.data.remote.models.NewChatResponse
import br.com.telvazo.otto.data.remote.services.ChatService
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Single
import okhttp3.MultipartBody

object ChatRemoteDataSource {

    private val service = ServiceGenerator.createCommonService(ChatService::class.java,
            listOf(AddCookieInterceptor(),
                    UnauthorisedInterceptor()),
            "https://api.backend.example/api/chat/")


    /**
     * Root node under which each chat is reached by its firebaseId.
     */
    private const val OTTO_CHAT_DB = "Otto_chat"

    fun sendMessage(firebaseId: String, text: String): Single<Any> {
        return service.sendMessage(firebaseId, text)
    }

    /**
     * Returns only a path reference under the root node; nothing is read until the caller attaches
     * a listener to it.
     */
    fun getRealTimeChat(firebaseId: String): DatabaseReference {
        return FirebaseDatabase.getInstance().getReference(OTTO_CHAT_DB).child(firebaseId)
    }

    fun sendPicture(firebaseId: String, picture: MultipartBody.Part): Single<Any> {
        return service.sendPicture(firebaseId, picture)
    }

    fun sendVideo(firebaseId: String, video: MultipartBody.Part): Single<Any> {
        return service.sendVideo(firebaseId, video)
    }

    fun newChat(employeeId: String): Single<NewChatResponse> {
        return service.newChat(employeeId)
    }

    fun getUnreadMessages(): Single<ChatUnreadResponse> {
        return service.getUnreadMessages()
    }
}
