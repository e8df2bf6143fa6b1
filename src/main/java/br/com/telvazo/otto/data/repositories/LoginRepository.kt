/*
 * Declares the sign-in and sign-up flow: login, CPF and code checks, password recovery,
 * registration, sign-up instructions, saving a captured Bitmap as a File, and uploading document
 * images as prebuilt multipart parts.
 */
package br.com.telvazo.otto.data.repositories

import android.graphics.Bitmap
import br.com.telvazo.otto.data.remote.models.ForgotPasswordResponse
import br.com.telvazo.otto.data.remote.models.LoginResponse
import br.com.telvazo.otto.data.remote.models.SignUpRequest
import br.com.telvazo.otto.data.remote.models.SignUpStepResponse
import io.reactivex.Single
import java.io.File
import okhttp3.MultipartBody

interface LoginRepository {
    fun signIn(user: String, password: String): Single<LoginResponse>
    fun checkCpf(cpf: String): Single<Any>
    fun checkCode(code: String): Single<Any>
    fun forgotPassword(cpf: String): Single<ForgotPasswordResponse>
    fun signUp(request: SignUpRequest): Single<LoginResponse>
    fun getInstructions(): Single<List<SignUpStepResponse>>
    /**
     * Returns a Single of the File the Bitmap is written to; index is passed to the local data
     * source as given.
     */
    fun savePicture(photo: Bitmap, index: String): Single<File>
    fun addRgBack(rg: MultipartBody.Part): Single<Any>
    fun addRgFront(rg: MultipartBody.Part): Single<Any>
    fun addHome(home: MultipartBody.Part): Single<Any>
    fun addCrime(crime: MultipartBody.Part): Single<Any>
}
