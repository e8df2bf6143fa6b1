package br.com.telvazo.otto.ui.signature

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

import java.io.File

class SignatureViewModel(
    private val orderRepository: OrderRepository
) : ViewModel() {

    lateinit var orderId: String
    private var isServiceDone = false
    /**
     * SingleLiveEvent values go out once, so a recreated screen does not replay an old loading
     * state, success or error.
     */
    var isLoading = SingleLiveEvent<Boolean>()
    var onUploadSignatureSuccess = SingleLiveEvent<Void>()
    var onUploadSignatureError = SingleLiveEvent<String>()

    val clientName = MutableLiveData<String>()

    fun saveSignature(signature: File) {
        // Validates the order id and client name, reporting a missing or empty value as an upload
        // error and sending nothing
        try {
            if (!::orderId.isInitialized || orderId.isEmpty()) error("Problemas com o id do serviço")
            if (clientName.value.isNullOrEmpty()) error("Problemas com o nome do cliente")
        } catch (error: IllegalStateException) {
            onUploadSignatureError.value = error.message
            return
        }

        orderId.let { orderId ->
            clientName.value?.let { clientName ->
                // Set before the request so the pad is disabled while it is in flight. Both
                // outcomes reset it.
                isLoading.value = true
                orderRepository.finishOrder(orderId, clientName, signature, isServiceDone)
                    .singleSubscribe(
                        {
                            // The success event carries no payload.
                            onUploadSignatureSuccess.call()
                            isLoading.value = false
                        },
                        {
                            onUploadSignatureError.value = it.message
                            isLoading.value = false
                        }
                )
            }
        }
    }

    /**
     * Missing order id or client name become "", and a missing flag becomes false. Without the
     * nested SIGNATURE_EXTRAS bundle nothing is assigned and orderId stays uninitialized; either
     * way saveSignature reports the error.
     */
    fun setData(extras: Bundle?) {
        extras?.let { data ->
            data.getBundle(SignatureActivity.SIGNATURE_EXTRAS)?.let { bundle ->
                orderId = bundle.getString("orderIdKey", "")
                clientName.value = bundle.getString(SignatureActivity.CLIENT_NAME_KEY, "")
                isServiceDone = bundle.getBoolean(
                    SignatureActivity.IS_SERVICE_DONE_KEY
                )
            }
        }

    }

}
