/*
 * Tests the documents step of sign-up. DocumentPhotoActivity shows a photo fragment for each
 * document, titled per document, and a preview fragment after a shot or a pick. Send uploads the
 * document and moves on, try again returns to the same document, and back moves one document back.
 * Back from the first document ends with RESULT_CANCELED. The tests cover the four-document
 * upload, denied permissions, a failed save, the view model's index moves, and local picture
 * saving. The helpers read which fragment sits in containerPhotoDoc and the current title.
 */
package br.com.telvazo.otto.ui.signup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.local.datasources.LoginLocalDataSource
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.signup.documents.DocumentPhotoActivity
import br.com.telvazo.otto.ui.signup.documents.DocumentViewModel
import br.com.telvazo.otto.ui.signup.documents.PhotoFragment
import br.com.telvazo.otto.ui.signup.documents.PreviewFragment
import br.com.telvazo.otto.utils.AppInjector
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SignUpDocumentsTest {

    /**
     * A getter, so every use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The three permissions the activity asks for; the denial test answers with this same array.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)

    @Before
    fun setUp() { TestBackend.fresh() }

    private fun DocumentPhotoActivity.shown() = supportFragmentManager.findFragmentById(R.id.containerPhotoDoc)
    private fun DocumentPhotoActivity.title() = findViewById<TextView>(R.id.documentPhotoTitle)?.text?.toString()
    private fun DocumentPhotoActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Waits for both the photo fragment and the expected title, since after a send the next
     * document is told apart only by its title.
     */
    private fun DocumentPhotoActivity.photoScreen(title: Int) =
        idleUntil("photo screen") { shown() is PhotoFragment && title() == getString(title) }

    /** The seeded employee at the documents step sends the four documents, one chosen as a file. */
    @Test
    @Config(shadows = [FileImageDecoderShadow::class])
    fun fourDocumentsAreUploadedInTurnAndTheStepIsDone() {
        TestBackend.signIn(cpf = "41820365735")
        shadowOf(app).grantPermissions(*permissions)
        // row(3) of the sign-up list starts the documents activity for a result.
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, app.createSignUpIntent(4)).setup().get()
        signUp.row(3).performClick()
        val started = shadowOf(signUp).nextStartedActivityForResult
        val docs = Robolectric.buildActivity(DocumentPhotoActivity::class.java, started.intent).setup().get()
        val employee = TestBackend.server.state.employee("e-2")!!

        val titles = listOf(R.string.documents_doc_one_front, R.string.documents_doc_one_back,
            R.string.documents_doc_two, R.string.documents_doc_three)
        // Field i goes with titles[i], and each field is the key under which the backend stores
        // that document.
        listOf("rg_front", "rg_back", "home", "crime").forEachIndexed { i, field ->
            docs.photoScreen(titles[i])
            // The criminal-record button is visible only on the last document, crime.
            assertEquals(field == "crime", docs.findViewById<View>(R.id.documentsCriminalRecordBtn).visibility == View.VISIBLE)
            if (i == 1) {
                // This one is chosen from the files instead of shot
                docs.click(R.id.documentPhotoChooser)
                val chooser = shadowOf(docs).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
                val file = File(app.cacheDir, "rg_back.png")
                // A real 40x30 PNG is written so decoding through the file-descriptor shadow
                // succeeds.
                ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
                shadowOf(docs).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            } else {
                docs.click(R.id.documentPhotoShoot)
            }
            idleUntil("preview") { docs.shown() is PreviewFragment }
            docs.click(R.id.documentPhotoSendBtn)
            // The next round starts only once the backend holds this document under its field.
            idleUntil("$field stored") { employee.documents.containsKey(field) }
        }
        idleUntil("flow ends") { docs.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(docs).resultCode)
        // After the fourth document the activity finishes with RESULT_OK, and the employee's step
        // is 5.
        assertEquals(5, employee.step)
        shadowOf(signUp).receiveResult(started.intent, Activity.RESULT_OK, null)
        // Once the result reaches sign-up, row 4's step button is shown.
        assertEquals(View.VISIBLE, signUp.row(4).findViewById<View>(R.id.signUpStepBtn).visibility)
    }

    @Test
    fun deniedPermissionsTryAgainAndBackFromTheFirstDocument() {
        // Built before any sign-in or grant, so the permission result is a denial.
        val denied = Robolectric.buildActivity(DocumentPhotoActivity::class.java).setup().get()
        denied.onRequestPermissionsResult(DocumentPhotoActivity.PERMISSIONS_REQ, permissions,
            IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertEquals(denied.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast())
        // Idling the main looper runs any posted fragment transaction, so the null check shows
        // that no fragment was added.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(denied.shown())

        TestBackend.signIn(cpf = "41820365735")
        shadowOf(app).grantPermissions(*permissions)
        val docs = Robolectric.buildActivity(DocumentPhotoActivity::class.java).setup().get()
        docs.photoScreen(R.string.documents_doc_one_front)
        docs.click(R.id.documentPhotoShoot)
        idleUntil("preview") { docs.shown() is PreviewFragment }
        // Try again returns to the same document's photo screen and uploads nothing.
        docs.click(R.id.documentPhotoTryAgainBtn)
        docs.photoScreen(R.string.documents_doc_one_front)
        assertTrue(TestBackend.server.state.employee("e-2")!!.documents.isEmpty())
        // Back on the first document finishes the activity as cancelled.
        docs.click(R.id.documentPhotoBack)
        assertTrue(docs.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(docs).resultCode)
    }

    @Test
    fun aPictureThatCannotBeSavedShowsTheErrorAndCanBeSentAgain() {
        TestBackend.signIn(cpf = "41820365735")
        shadowOf(app).grantPermissions(*permissions)
        // Where the front of the RG is to be saved stands a folder
        val blocked = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "doc_0.jpg").apply { mkdirs() }
        val docs = Robolectric.buildActivity(DocumentPhotoActivity::class.java).setup().get()
        docs.photoScreen(R.string.documents_doc_one_front)
        docs.click(R.id.documentPhotoShoot)
        idleUntil("preview") { docs.shown() is PreviewFragment }
        docs.click(R.id.documentPhotoSendBtn)
        idleUntil("error toast") { ShadowToast.shownToastCount() > 0 }
        // After the error toast the send button is enabled again, so the same picture can be
        // resent, and nothing was stored.
        assertTrue(docs.findViewById<View>(R.id.documentPhotoSendBtn).isEnabled)
        assertTrue(TestBackend.server.state.employee("e-2")!!.documents.isEmpty())
        // Removes the folder again so it does not block later saves.
        blocked.delete()
    }

    @Test
    fun documentIndexMovesBackOneStepAndTryAgainKeepsIt() {
        val vm = AppInjector.getDocumentViewModelFactory().create(DocumentViewModel::class.java)
        var finished = 0
        var photoScreens = 0
        vm.finishFlowEvent.observeForever { finished++ }
        vm.onClosePhotoFragment.observeForever { photoScreens++ }
        // Index 3 is the last document; try again keeps it, shows its title and the
        // criminal-record button, and fires one photo-screen event.
        vm.index = 3
        vm.onTryAgainClick()
        assertEquals(R.string.documents_doc_three, vm.titleRes.value)
        assertEquals(true, vm.showCriminalRecordButton.value)
        assertEquals(1, photoScreens)
        // Two backs give 3 → 2 → 1, the back of the first document, with no finish event.
        repeat(2) { vm.onBackClick() }
        assertEquals(R.string.documents_doc_one_back, vm.titleRes.value)
        assertEquals(0, finished)
        // Two more give 1 → 0 and then stay at 0; the view model fires no finishFlowEvent even at
        // the first document.
        repeat(2) { vm.onBackClick() }
        assertEquals(0, vm.index)
        assertEquals(R.string.documents_doc_one_front, vm.titleRes.value)
        assertEquals(0, finished)
    }

    @Test
    fun pictureIsSavedAsTheDocumentsFileOfItsIndex() {
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val dir = File(app.cacheDir, "docs")
        // savePicture writes the bitmap as doc_<index>.jpg inside dir, so index "2" gives
        // doc_2.jpg.
        val saved = LoginLocalDataSource.savePicture(photo, "2", dir).blockingGet()
        assertEquals(File(dir, "doc_2.jpg"), saved)
        assertTrue(saved.length() > 0)
        // Saving the same index again returns the same file.
        assertEquals(saved, LoginLocalDataSource.savePicture(photo, "2", dir).blockingGet())
        val notADir = File(app.cacheDir, "plain").apply { writeText("x") }
        // A plain file where the folder should be makes the returned Single fail.
        LoginLocalDataSource.savePicture(photo, "1", notADir).test().assertError(Exception::class.java)
    }
}
