/*
 * Fetches categories remotely and rebuilds each one's services as ServiceItem objects. Quantities
 * are copied from the caller's selection, and the remaining operations have empty bodies.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.datasources.ServicesRemoteDataSource
import br.com.telvazo.otto.data.remote.models.ServiceItem

import io.reactivex.Single

class ServicesRepositoryImpl (
    private val servicesDataSource: ServicesRemoteDataSource) : ServicesRepository {

    /**
     * The fetched categories are changed in place and then emitted again through Single.just,
     * while selectedServices is only read. For example, a selection whose service id is 7 with
     * quantity 3 sets the matching item's quantity to 3. Selections with no match are ignored.
     */
    override fun getCategories(selectedServices: MutableList<ServiceItem>)  =
        servicesDataSource.getCategories().flatMap {
            it.forEach {category ->
                val serviceItems = category.services?.map { service ->
                    ServiceItem(service.id, service.name, service.quantity, null,null)
                }
                // Copy the quantities of already selected services onto the matching items
                selectedServices.forEach{selectedService ->
                    serviceItems?.find { item -> item.id == selectedService.service?.id }?.quantity = selectedService.quantity
                }
                // A category whose services list is null ends up with null modelServices.
                category.modelServices = serviceItems
            }
            Single.just(it)
        }

    override fun getRecommended() {
    }

    override fun getServiceDetails() {
    }

    override fun addFavorite() {

    }

    override fun removeFavorite() {

    }

    override fun getServices() {

    }
}
