/*
 * Decides the start-up destination. On creation it checks the stored login flag and, for a
 * logged-in user, fetches the status from HomeRepository and emits the matching navigation event.
 * notifyOrderSolicitationUpdated repeats the status check after a solicitation screen returns.
 */
package br.com.telvazo.otto.ui.splash

import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.data.repositories.HomeRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

class SplashViewModel(private val homeRepo: HomeRepository): ViewModel() {

    val openHomeListener = SingleLiveEvent<Void>()
    val openLoginListener = SingleLiveEvent<Void>()
    val openServiceDetailListener = SingleLiveEvent<Order>()
    val openOrderSolicitationListener = SingleLiveEvent<OrderSolicitation>()
    val openSignUpListener = SingleLiveEvent<Int>()
    val errorMsgListener = SingleLiveEvent<String>()

    init {
        checkLoggedIn()
    }

    fun notifyOrderSolicitationUpdated() {
        checkStatus()
    }

    private fun checkLoggedIn() {
        with(PreferencesHelper.getInstance()) {
            if (isLogged()) {
                checkStatus()
            }
            else {
                openLoginListener.call()
            }
        }
    }

    private fun checkStatus() {
        homeRepo.getStatus().singleSubscribe({ status ->
            when {
                // Fields are tested in priority order, so a status carrying both a request and an
                // order opens the order solicitation. Home opens only when request, order and step
                // are all null. The second callback routes to login instead.
                status.request != null -> openOrderSolicitationListener.value = status.request
                status.order != null -> openServiceDetailListener.value = status.order
                status.step != null -> openSignUpListener.value = status.step
                else -> openHomeListener.call()
            }
        }, {
           openLoginListener.call()
        })
    }
}
