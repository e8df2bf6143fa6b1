package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.ForgotPasswordResponse
import br.com.telvazo.otto.data.remote.models.LoginResponse
import br.com.telvazo.otto.data.remote.models.SignUpRequest
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface LoginService {

    /**
     * Logs in the user to the app
     *
     * @param user
     * @param password
     */
    @POST("signinEmployee")
    @FormUrlEncoded
    fun signIn(@Field("cpf") user: String,
               @Field("password") password: String): Single<LoginResponse>

    /**
     * Creates a new employee account
     *
     * @param request body
     *
     */
    @POST("signupEmployee")
    fun signUp(@Body request: SignUpRequest): Single<LoginResponse>

    /**
     * Requests a password reset
     *
     * @param cpf
     */
    @POST("forgotPass")
    @FormUrlEncoded
    fun forgotPassword(@Field("cpf") cpf: String): Single<ForgotPasswordResponse>

    /**
     * Checks cpf
     *
     * @param cpf
     */
    @POST("checkCpf")
    @FormUrlEncoded
    fun checkCpf(@Field("cpf") cpf: String): Single<Any>

    /**
     * Checks code
     *
     * @param code
     */
    @POST("checkCode")
    @FormUrlEncoded
    fun checkCode(@Field("code") code: String): Single<Any>

    /**
     * Adds home picture
     *
     * @param home
     */
    @POST("addHome")
    @Multipart
    fun addHome(@Part home: MultipartBody.Part): Single<Any>

    /**
     * Adds RG front picture
     *
     * @param rg
     */
    @POST("addRgFront")
    @Multipart
    fun addRgFront(@Part rg: MultipartBody.Part): Single<Any>

    /**
     * Adds RG back picture
     *
     * @param rg
     */
    @POST("addRgBack")
    @Multipart
    fun addRgBack(@Part rg: MultipartBody.Part): Single<Any>

    /**
     * Adds criminal record
     *
     * @param crime
     */
    @POST("addCrime")
    @Multipart
    fun addCrime(@Part crime: MultipartBody.Part): Single<Any>

}
