/*
 * Gives the rest of the app one shared entry point for the login endpoints: sign-in, CPF and code
 * checks, password recovery, sign-up and four multipart document uploads. The object builds a
 * single LoginService on first access. Every method forwards its arguments unchanged and returns
 * the service's Single, adding no threading, retries or error handling.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.ForgotPasswordResponse
import br.com.telvazo.otto.data.remote.models.LoginResponse
import br.com.telvazo.otto.data.remote.models.SignUpRequest
import br.com.telvazo.otto.data.remote.services.LoginService

import io.reactivex.Single

import okhttp3.MultipartBody

object LoginRemoteDataSource {

    /**
     * Built once, when the object is first touched, with the three interceptors in this order and
     * the login base URL. Every call below shares this one instance.
     */
    private val service: LoginService = ServiceGenerator.createCommonService(
        LoginService::class.java,
        listOf(
            ReceivedCookieInterceptor(),
            AddCookieInterceptor(),
            UnauthorisedInterceptor()
        ),
        "https://api.backend.example/api/login/"
    )

    fun signIn(user: String, password: String): Single<LoginResponse> = service.signIn(user, password)

    fun checkCpf(cpf: String): Single<Any> = service.checkCpf(cpf)

    fun checkCode(code: String): Single<Any> = service.checkCode(code)

    fun forgotPassword(cpf: String): Single<ForgotPasswordResponse> = service.forgotPassword(cpf)

    fun signUp(request: SignUpRequest): Single<LoginResponse> = service.signUp(request)

    fun addRgFront(rg: MultipartBody.Part): Single<Any> = service.addRgFront(rg)

    fun addRgBack(rg: MultipartBody.Part): Single<Any> = service.addRgBack(rg)

    fun addHome(home: MultipartBody.Part): Single<Any> = service.addHome(home)

    fun addCrime(crime: MultipartBody.Part): Single<Any> = service.addCrime(crime)
}
