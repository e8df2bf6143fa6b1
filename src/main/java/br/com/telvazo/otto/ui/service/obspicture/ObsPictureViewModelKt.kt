/*
 * Extensions that change a picture list held in LiveData and then reassign value so observers are
 * notified. addPicture copies the list and appends a file-only Picture, while removePicture edits
 * the current list in place.
 */
@file:JvmName("ObsPictureViewModelKt")

package br.com.telvazo.otto.ui.service.obspicture

import androidx.lifecycle.MutableLiveData
import br.com.telvazo.otto.data.remote.models.Picture
import java.io.File

fun MutableLiveData<List<Picture>>.addPicture(file: File) {
    val list = ArrayList<Picture>()
    this.value?.let {
        list.addAll(it)
    }

    list.add(
        Picture(
            id = null,
            url = null,
            file = file
        )
    )

    this.value = list
}

fun MutableLiveData<List<Picture>>.removePicture(picture: Picture) {
    val list = this.value?.apply {
        (this as MutableList<Picture>).remove(picture)
    }
    // LiveData setValue dispatches even when the same list instance is assigned, so observers
    // still see the removal.
    this.value = list
}
