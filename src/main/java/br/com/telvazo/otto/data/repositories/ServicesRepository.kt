/*
 * Declares service catalogue operations. Only getCategories returns data, and it takes the
 * caller's selected services so that the categories can reflect them.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.models.Category
import br.com.telvazo.otto.data.remote.models.ServiceItem

import io.reactivex.Single

interface ServicesRepository {

    fun getCategories(selectedServices: MutableList<ServiceItem>): Single<List<Category>>
    fun getRecommended()
    fun getServiceDetails()
    fun addFavorite()
    fun removeFavorite()
    fun getServices()
}
