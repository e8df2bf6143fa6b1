/*
 * Declares a single call that fetches the status response as an RxJava Single.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.models.StatusResponse
import io.reactivex.Single

interface HomeRepository {
    fun getStatus(): Single<StatusResponse>
}
