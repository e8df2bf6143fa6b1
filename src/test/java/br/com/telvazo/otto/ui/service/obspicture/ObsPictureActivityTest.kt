/*
 * Tests the observation-and-pictures screen opened from the service screen. It starts with the
 * order's stored text and one picture. Pictures are added from the camera, as a bitmap in the data
 * extra, and from a picked file URI, and a tapped one opens the full-screen gallery at its
 * position. A picture is deleted through a confirm dialog, then saving updates the backend order
 * and the service screen that receives the result. A second test checks that typed text and
 * deletions survive recreate. tapRow is shared with tests in other packages.
 */
package br.com.telvazo.otto.ui.service.obspicture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.service.appOrder
import br.com.telvazo.otto.ui.service.checkIn
import br.com.telvazo.otto.ui.service.openService
import java.io.File
import kotlinx.android.synthetic.main.activity_observation.*
import kotlinx.android.synthetic.main.activity_service.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Lays the list out and taps its row [position], or the row's view [id]. */
internal fun RecyclerView.tapRow(position: Int, id: Int = View.NO_ID) {
    // A 1000x4000 layout makes the rows bind; an unbound row gives null, and the !! then throws.
    measure(0, 0)
    layout(0, 0, 1000, 4000)
    // With the default NO_ID the whole row is clicked; otherwise the child with that id, which
    // must exist in the row.
    findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == View.NO_ID) it else it.findViewById(id) }.performClick()
}

@RunWith(RobolectricTestRunner::class)
class ObsPictureActivityTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    @Test
    fun observationAndPicturesAreSavedAndTheOrderGoesBackToTheServiceScreen() {
        val service = openService(appOrder("o-3") { checkIn() })
        service.serviceAddObsPicIv.performClick()
        val opened = shadowOf(service).nextStartedActivityForResult
        val obs = Robolectric.buildActivity(ObsPictureActivity::class.java, opened.intent).setup().get()
        // The backend's o-3 comes with this observation and a single picture, so the screen starts
        // filled in.
        assertEquals("Cliente pediu para ligar antes de chegar.", obs.observationEt.text.toString())
        assertEquals(1, obs.picturesRv.adapter!!.itemCount)

        // Camera: the camera app hands back its picture as a bitmap
        shadowOf(obs.application).grantPermissions(Manifest.permission.CAMERA)
        // With camera permission granted, the button starts the capture intent asserted below.
        obs.picturesShotBtn.performClick()
        val camera = shadowOf(obs).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        // The camera result carries a 4x4 bitmap under the data extra.
        shadowOf(obs).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        // Gallery: a picked picture
        obs.picturesChooserBtn.performClick()
        val gallery = shadowOf(obs).nextStartedActivityForResult
        // The picked file only needs to exist and hold a few bytes.
        val picked = File.createTempFile("picked", ".png").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        shadowOf(obs).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // 1 stored picture + 1 from the camera + 1 from the gallery = 3 rows.
        assertEquals(3, obs.picturesRv.adapter!!.itemCount)

        obs.picturesRv.tapRow(2, R.id.pictureIv)
        val fullScreen = shadowOf(obs).nextStartedActivity
        // Tapping the image of row 2 opens the gallery with start position 2, and that gallery
        // shows all three pictures.
        assertEquals(2, fullScreen.getBundleExtra(ExpandedGalleryActivity.PICTURES_EXTRA_KEY)!!
            .getInt(ExpandedGalleryActivity.START_POSITION_KEY))
        assertEquals(3, Robolectric.buildActivity(ExpandedGalleryActivity::class.java, fullScreen).setup().get()
            .findViewById<RecyclerView>(R.id.picturesRv).adapter!!.itemCount)

        // Row 0 is the stored picture o-3-p1; it is removed only after the dialog's confirm
        // button, leaving 2 rows.
        obs.picturesRv.tapRow(0, R.id.pictureDeleteBtn)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogConfirmBtn).performClick()
        assertEquals(2, obs.picturesRv.adapter!!.itemCount)

        obs.observationEt.setText("Ar instalado na sala")
        obs.observationSaveBtn.performClick()
        // Saving finishes the activity once the backend has stored the order.
        idleUntil("saved order") { obs.isFinishing }
        val saved = TestBackend.server.state.orders.first { it.id == "o-3" }
        assertEquals("Ar instalado na sala", saved.observation)
        assertEquals(2, saved.pictures.size)
        // The removed stored picture is gone from the backend order, and the two new ones remain.
        assertFalse(saved.pictures.any { it.id == "o-3-p1" })

        // Handing the result to the service screen refreshes its text and picture list from the
        // saved order.
        shadowOf(service).receiveResult(opened.intent, shadowOf(obs).resultCode, shadowOf(obs).resultIntent)
        assertEquals("Ar instalado na sala", service.serviceObsPicTv.text.toString())
        assertEquals(2, service.serviceObsPicRv.adapter!!.itemCount)
    }

    @Test
    fun typedTextAndRemovedPicturesSurviveARotation() {
        val service = openService(appOrder("o-3") { checkIn() })
        service.serviceAddObsPicIv.performClick()
        // The controller is kept, not only the activity, so it can be recreated later.
        val screen = Robolectric.buildActivity(ObsPictureActivity::class.java, shadowOf(service).nextStartedActivityForResult.intent).setup()
        screen.get().observationEt.setText("Trocar o filtro")
        screen.get().picturesRv.tapRow(0, R.id.pictureDeleteBtn)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogConfirmBtn).performClick()
        // recreate destroys and rebuilds the activity as on rotation; get() then returns the new
        // instance, so the text and the empty list must come from saved state.
        screen.recreate()
        assertEquals("Trocar o filtro", screen.get().observationEt.text.toString())
        // Only the one stored picture existed, so deleting it leaves 0.
        assertEquals(0, screen.get().picturesRv.adapter!!.itemCount)
    }
}
