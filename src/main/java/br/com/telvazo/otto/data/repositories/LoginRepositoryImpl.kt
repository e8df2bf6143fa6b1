/*
 * Implements LoginRepository by delegating to four data sources: remote login calls, local picture
 * saving, remote sign-up instructions, and Firebase. signIn is the only method with side effects.
 * After a successful login it stores the user id and picture in PreferencesHelper and calls
 * FirebaseDataSource.registerToken. HomeRepositoryImpl reads that stored user id, so signIn must
 * succeed before its status lookup is used.
 */
package br.com.telvazo.otto.data.repositories

import android.graphics.Bitmap
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.local.datasources.LoginLocalDataSource
import br.com.telvazo.otto.data.remote.datasources.FirebaseDataSource
import br.com.telvazo.otto.data.remote.datasources.InstructionRemoteDatasource
import br.com.telvazo.otto.data.remote.datasources.LoginRemoteDataSource
import br.com.telvazo.otto.data.remote.models.ForgotPasswordResponse
import br.com.telvazo.otto.data.remote.models.LoginResponse
import br.com.telvazo.otto.data.remote.models.SignUpRequest
import br.com.telvazo.otto.data.remote.models.SignUpStepResponse
import br.com.telvazo.otto.utils.extensions.unmask
import io.reactivex.Single
import java.io.File
import okhttp3.MultipartBody

class LoginRepositoryImpl(
        private val remoteDataSource: LoginRemoteDataSource,
        private val localDataSource: LoginLocalDataSource,
        private val instructionsDataSource: InstructionRemoteDatasource,
        private val firebaseDataSource: FirebaseDataSource
) : LoginRepository {

    override fun signIn(user: String, password: String): Single<LoginResponse> =
            remoteDataSource.signIn(user, password)
                    .doOnSuccess {
                        val preferences = PreferencesHelper.getInstance()
                        preferences.putUserId(it.id)
                        preferences.putUserPic(it.picture)
                        firebaseDataSource.registerToken()

                    }

    /**
     * The CPF goes through the unmask extension before it reaches the data source.
     */
    override fun checkCpf(cpf: String): Single<Any> =
            remoteDataSource.checkCpf(cpf.unmask())

    override fun checkCode(code: String): Single<Any> =
            remoteDataSource.checkCode(code)

    override fun forgotPassword(cpf: String): Single<ForgotPasswordResponse> =
            remoteDataSource.forgotPassword(cpf)

    override fun signUp(request: SignUpRequest): Single<LoginResponse> =
            remoteDataSource.signUp(request)

    override fun getInstructions(): Single<List<SignUpStepResponse>> =
            instructionsDataSource.getInstructions()

    override fun savePicture(photo: Bitmap, index: String): Single<File> {
        return localDataSource.savePicture(photo, index)
    }

    /**
     * The four add* uploads take parts already built by the caller and forward them unchanged.
     */
    override fun addRgBack(rg: MultipartBody.Part): Single<Any> =
            remoteDataSource.addRgBack(rg)

    override fun addRgFront(rgFront: MultipartBody.Part): Single<Any> =
            remoteDataSource.addRgFront(rgFront)

    override fun addHome(home: MultipartBody.Part): Single<Any> =
            remoteDataSource.addHome(home)

    override fun addCrime(crime: MultipartBody.Part): Single<Any> =
            remoteDataSource.addCrime(crime)
}
