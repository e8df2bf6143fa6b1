package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.Employee
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT

/**
 * Paths are relative to the Retrofit base URL. In updatePassword a null code is left out of the
 * form body. Single<Any> means no response model is bound.
 */
interface AccountService {

    /**
     * Removes the token
     */
    @DELETE("removeToken")
    fun removeToken(): Single<Any>

    /**
     *  Gets employee info
     *
     *  @return The user info
     */
    @GET("getEmployee")
    fun getEmployee(): Single<Employee>

    /**
     * Updates employee data
     *
     * @param email
     * @param phone
     */

    @PUT("updateEmployee")
    @FormUrlEncoded
    fun updateEmployee(
        @Field("email") email: String,
        @Field("phone") phone: String
    ): Single<Employee>

    /**
     * Updates password
     *
     * @param password
     * @param code
     */
    @PUT("updatePassword")
    @FormUrlEncoded
    fun updatePassword(@Field("password") password: String,
                       @Field("code") code: String?): Single<Any>

}
