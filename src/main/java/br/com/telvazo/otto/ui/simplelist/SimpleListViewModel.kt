package br.com.telvazo.otto.ui.simplelist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.data.remote.models.PostsResponse
import br.com.telvazo.otto.data.repositories.JsonPlaceholderRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

class SimpleListViewModel : ViewModel() {

    val posts = MutableLiveData<List<PostsResponse>>()

    val errorEvents = MutableLiveData<String>()

    /**
     * Runs once per ViewModel. On failure posts stays unset and errorEvents gets the message.
     */
    init {
        JsonPlaceholderRepository.getPosts().singleSubscribe({
            posts.value = it
        }, {
            errorEvents.value = it.message
        })
    }

}
