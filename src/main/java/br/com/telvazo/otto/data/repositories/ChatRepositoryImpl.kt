/*
 * Implements ChatRepository on top of ChatRemoteDataSource. Unread, new-chat, text and real-time
 * calls pass straight through. Picture and video sends first wrap the File in a multipart form
 * part, so the data source receives upload parts rather than files.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.datasources.ChatRemoteDataSource
import br.com.telvazo.otto.data.remote.models.ChatUnreadResponse
import br.com.telvazo.otto.data.remote.models.NewChatResponse
import com.google.firebase.database.DatabaseReference
import io.reactivex.Single
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChatRepositoryImpl(private val chatDataSource: ChatRemoteDataSource) : ChatRepository {

    override fun getUnreadMessages(): Single<ChatUnreadResponse> =
            chatDataSource.getUnreadMessages()

    override fun newChat(employeeId: String): Single<NewChatResponse> =
            chatDataSource.newChat(employeeId)

    override fun sendPicture(firebaseId: String, picture: File): Single<Any> {
        // The form field is "picture" and the file's own name is sent as the file name. OkHttp
        // reads the file only when the request body is written, so the file must still exist until
        // the upload runs.
        val part = MultipartBody.Part.createFormData(
                "picture",
                picture.name,
                RequestBody.create(MediaType.parse("image/*"), picture)
        )
        return chatDataSource.sendPicture(firebaseId, part)
    }

    override fun sendVideo(firebaseId: String, video: File): Single<Any> {
        val part = MultipartBody.Part.createFormData(
                "video",
                video.name,
                RequestBody.create(MediaType.parse("video/*"), video)
        )
        return chatDataSource.sendVideo(firebaseId, part)
    }

    override fun getRealTimeChat(firebaseId: String): DatabaseReference =
            chatDataSource.getRealTimeChat(firebaseId)

    override fun sendMessage(firebaseId: String, text: String): Single<Any> =
            chatDataSource.sendMessage(firebaseId, text)
}
