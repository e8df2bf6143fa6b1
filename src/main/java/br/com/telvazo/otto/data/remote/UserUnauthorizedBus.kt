/*
 * Process-wide bus: setEvent pushes any value to whoever is subscribed to events at that moment,
 * and later subscribers miss it.
 */
package br.com.telvazo.otto.data.remote

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object UserUnauthorizedBus {

    val subject: PublishSubject<Any> = PublishSubject.create()

    val events: Observable<Any> get() = this.subject

    fun setEvent(error: Any) {
        this.subject.onNext(error)
    }
}
