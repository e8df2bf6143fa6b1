/*
 * Contract for the stored user id and picture, and for logout.
 */
package br.com.telvazo.otto.data.repositories

import io.reactivex.Single

interface UserRepository {
    fun getUserId(): String

    fun getUserPicture(): String

    fun logout(): Single<Any>
}
