/*
 * Factory that returns a new SignatureNameViewModel whatever class is requested; the cast to T is
 * unchecked.
 */
package br.com.telvazo.otto.ui.signature.name

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SignatureNameViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    @Suppress("unchecked_cast")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = SignatureNameViewModel() as T
}
