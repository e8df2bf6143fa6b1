package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.ChatUnreadResponse
import br.com.telvazo.otto.data.remote.models.NewChatResponse
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ChatService {

    /**
     * Creates a new chat
     *
     * @param employeeId
     */
    @POST("new")
    @FormUrlEncoded
    fun newChat(@Field("employee_id") employeeId: String): Single<NewChatResponse>

    /**
     * Get chat messages
     */
    @GET("chatMessages")
    fun getUnreadMessages(): Single<ChatUnreadResponse>

    /**
     * Sends a message
     *
     * @param firebaseId
     * @param text
     */
    @POST("sendMessage")
    @FormUrlEncoded
    fun sendMessage(@Field("firebase_id") firebaseId: String,
                    @Field("text") text: String):
        Single<Any>

    /**
     * Sends a picture
     *
     * @param firebaseId
     * @param picture
     */
    @POST("sendPicture")
    @Multipart
    fun sendPicture(@Query("firebase_id") firebaseId: String,
                      @Part picture: MultipartBody.Part):
        Single<Any>

    /**
     * Sends a video
     *
     * @param firebaseId
     * @param video
     */
    @POST("sendVideo")
    @Multipart
    fun sendVideo(@Query("firebase_id") firebaseId: String,
                    @Part video: MultipartBody.Part):
        Single<Any>

}
