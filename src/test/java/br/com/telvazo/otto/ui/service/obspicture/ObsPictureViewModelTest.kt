/*
 * Checks what the observation view model sends on save. The repository's addObservation is
 * replaced so that it records the JSON body and the multipart picture parts. The model starts with
 * two server pictures and gets three new files. One of each is removed before saving.
 */
package br.com.telvazo.otto.ui.service.obspicture

import androidx.core.os.bundleOf
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.remote.datasources.EmployeeRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.OrderRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.WorkingPeriodRemoteDataSource
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.data.repositories.OrdersRepositoryImpl
import com.google.gson.JsonParser
import io.reactivex.Single
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObsPictureViewModelTest {

    @Test
    fun savingSendsTheRemovedServerIdsAndCountsAndUploadsOnlyTheNewPictures() {
        TestBackend.fresh() // the data sources below take their root on first use
        var sent: Pair<RequestBody, List<MultipartBody.Part>?>? = null
        val orders = object : OrderRepository by OrdersRepositoryImpl(
            EmployeeRemoteDataSource, WorkingPeriodRemoteDataSource, OrderRemoteDataSource) {
            override fun addObservation(body: RequestBody, pictures: List<MultipartBody.Part>?): Single<Order> {
                sent = body to pictures
                // Never answering keeps the test to the request itself.
                return Single.never()
            }
        }
        val model = ObsPictureViewModel(orders)
        val server = arrayListOf(Picture("p1", "u1"), Picture("p2", "u2"))
        // An outer bundle wraps the server pictures and the order id under the keys the model
        // reads.
        model.setData(bundleOf("obsPictureExtraKey" to bundleOf("picturesKey" to server, "orderIdKey" to "o-3")))
        val files = (1..3).map { File.createTempFile("new$it", ".jpg") }
        files.forEach { model.pictures.addPicture(it) }
        // Removes server picture p1 and the second new file, leaving p2 and new files 0 and 2.
        model.removePicture(server[0])
        model.removePicture(model.pictures.value!!.first { it.file == files[1] })
        model.addObservations()

        // Writes the request body into an okio Buffer to read it back as UTF-8 text.
        val json = Buffer().also { sent!!.first.writeTo(it) }.readUtf8()
        // Compared as parsed JSON, so key order and spacing do not matter; amount is 3 new − 1
        // removed = 2, and delete_pictures holds only the removed server id.
        assertEquals(JsonParser.parseString("""{"order_id":"o-3","amount":2,"delete_pictures":["p1"]}"""), JsonParser.parseString(json))
        // The kept new files are numbered pictures[0] and pictures[1] with no gap for the removed
        // one, and p2 is not uploaded again.
        assertEquals(listOf(files[0], files[2]).mapIndexed { i, f -> "form-data; name=\"pictures[$i]\"; filename=\"${f.name}\"" },
            sent!!.second!!.map { it.headers()!!.get("Content-Disposition") })
    }
}
