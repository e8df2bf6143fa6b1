/*
 * Holds the state for choosing extra services for an order and sending them to the backend.
 * getData first restores the order id and any earlier selection from the screen's extras.
 * loadCategories passes that selection to the services repository and publishes the categories it
 * returns. onCategorySelected exposes one category's services, and setServiceQuantity changes an
 * item's quantity and syncs it into selectedServices through the addService extension. addService
 * then posts the whole selection for orderId and publishes the updated order. Each request sets
 * isLoading before it starts, clears it on success or error, and is held in a CompositeDisposable
 * that is disposed in onCleared.
 */
package br.com.telvazo.otto.ui.service.extraservice

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.remote.models.AddAditionalRequest
import br.com.telvazo.otto.data.remote.models.Category
import br.com.telvazo.otto.data.remote.models.ExtraService
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.ServiceItem
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.data.repositories.ServicesRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

import io.reactivex.disposables.CompositeDisposable

class ExtraServiceViewModel(
    private val servicesRepository: ServicesRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {

    companion object {
        const val EXTRA_SERVICE_EXTRAS_KEY = "ExtraServiceExtrasKey"
    }

    private lateinit var orderId: String

    val categories = MutableLiveData<List<Category>>()
    val messageError = MutableLiveData<String>()
    val services = MutableLiveData<List<ServiceItem>>()
    val selectedCategory = MutableLiveData<Category>()
    val isLoading = MutableLiveData<Boolean>()
    val order = MutableLiveData<Order>()

    private val disposable = CompositeDisposable()

    /**
     * Running selection of items with a quantity, shared by loadCategories, setServiceQuantity and
     * addService; getData may replace it with the list passed in the extras.
     */
    private var selectedServices: MutableList<ServiceItem> = mutableListOf()

    fun loadCategories() {
        isLoading.value = true

        disposable.add(
            servicesRepository
                .getCategories(selectedServices)
                .singleSubscribe({
                    categories.value = it
                    isLoading.value = false
                }, {
                    messageError.value = it.message
                    isLoading.value = false
                })
        )
    }

    fun onCategorySelected(category: Category) {
        selectedCategory.value = category
        services.value = category.modelServices
    }

    /**
     * serviceIndex points into the list published by onCategorySelected, so a category must be
     * selected first or the !! throws. For example, decrementing an item from 1 to 0 makes
     * addService remove its entry from the selection.
     */
    fun setServiceQuantity(serviceIndex: Int, isInc: Boolean) {
        val service = services.value!![serviceIndex]
        service.quantity = if (isInc) service.quantity + 1 else service.quantity - 1

        selectedServices.addService(service)
        // The item was changed in place, so setting the same list again is what makes observers
        // see the new quantity.
        services.value = services.value
    }

    fun addService(){
        isLoading.value = true

        // orderId is lateinit, so getData must have set it before this call or reading it throws.
        disposable.add(
            orderRepository.addAdditional(AddAditionalRequest(orderId, selectedServices.map { ExtraService(it.service?.id ?: it.id,it.quantity)}))
                .singleSubscribe({
                    order.value = it
                    isLoading.value = false
                },{
                    messageError.value = it.message
                    isLoading.value = false
                })

        )
    }

    /**
     * The values come from a bundle nested under EXTRA_SERVICE_EXTRAS_KEY. A missing key leaves
     * the current value unchanged.
     */
    fun getData(extras: Bundle?) {
        extras?.getBundle(EXTRA_SERVICE_EXTRAS_KEY)?.let { bundle ->
            bundle.getString("orderIdKey")?.let {
                orderId = it
            }

            bundle.getSerializable("selectedExtraServicesKey")?.let {
                selectedServices = it as MutableList<ServiceItem>
            }
        }
    }

    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    class ExtraServiceViewModelFactory(
        private val servicesRepository: ServicesRepository,
        private val orderRepository: OrderRepository
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ExtraServiceViewModel(servicesRepository, orderRepository) as T
        }
    }
}

// Updates the quantity of a matching item (removing it at zero) or appends the item when absent.
fun MutableList<ServiceItem>.addService(service: ServiceItem) {
    // Entries are matched by nested service id, falling back to their own id, against the incoming
    // item's id. For example, an entry whose service id is 7 matches an item whose id is 7.
    val existing = this.find { (it.service?.id ?: it.id) == service.id }

    existing?.let {
        // A quantity of zero drops the entry instead of keeping it at zero.
        if (service.quantity != 0)
            existing.quantity = service.quantity
        else
            this.remove(it)
    } ?: this.add(service)
}
