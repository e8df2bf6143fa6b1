/*
 * Holds the typed client name and checks it when next is pressed; a null or empty name only fires
 * nameIsNullEvent.
 */
package br.com.telvazo.otto.ui.signature.name

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.SingleLiveEvent

class SignatureNameViewModel : ViewModel() {

    val clientName = MutableLiveData<String>()
    val nameIsNullEvent = SingleLiveEvent<Void>()
    val onNextEvent = SingleLiveEvent<Bundle>()

    fun onNextClick(extras: Bundle?) {
        if (clientName.value.isNullOrEmpty()) {
            nameIsNullEvent.call()
            return
        }
        // The name is added to the nested bundle itself; if the intent has no such bundle,
        // onNextEvent is set to null.
        val signatureExtras = extras?.getBundle("signatureExtras")
        signatureExtras?.putString("clientNameKey", clientName.value)
        onNextEvent.value = signatureExtras
    }
}
