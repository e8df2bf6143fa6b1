/*
 * Covers finishing an order. A complete order goes through the terms screen, the client name and
 * the signature. The finished dialog then opens History, which must list the order. An incomplete
 * order is only warned about. An order with had_problem, cancelled on its dialog, finishes with
 * service_done false. The last test shows the signature view model refusing to upload without an
 * order id.
 */
package br.com.telvazo.otto.ui.signature

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.common.AcceptTermsActivity
import br.com.telvazo.otto.ui.historic.HistoricActivity
import br.com.telvazo.otto.ui.service.addPictures
import br.com.telvazo.otto.ui.service.appOrder
import br.com.telvazo.otto.ui.service.checkIn
import br.com.telvazo.otto.ui.service.openService
import br.com.telvazo.otto.ui.signature.name.SignatureNameActivity
import br.com.telvazo.otto.utils.AppInjector
import com.github.gcacace.signaturepad.views.SignaturePad
import kotlinx.android.synthetic.main.activity_accept_terms.*
import kotlinx.android.synthetic.main.activity_service.*
import kotlinx.android.synthetic.main.activity_signature.*
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FinishOrderTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    /**
     * Sends one down-move-up stroke from (10,10) to (120,120), all stamped with the same time,
     * which the pad takes as a signature.
     */
    private fun SignaturePad.sign() {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 120f).forEach { (action, x) ->
            dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
        }
    }

    /** The "service finished" dialog's button opens History, which lists the finished order. */
    private fun openHistoryFrom(screen: Activity) {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.historicBtn).performClick()
        // The button starts History and finishes the screen it was pressed on.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(HistoricActivity::class.java.name, next.component!!.className)
        assertTrue(screen.isFinishing)
        val history = Robolectric.buildActivity(HistoricActivity::class.java, next).setup().get()
        // History loads asynchronously, so the test waits until some view in it shows the order's
        // address text.
        idleUntil("history") {
            arrayListOf<View>().also {
                history.window.decorView.findViewsWithText(it, "Rua Vergueiro,3185", View.FIND_VIEWS_WITH_TEXT)
            }.isNotEmpty()
        }
    }

    @Test
    fun endTermsClientNameAndSignatureFinishTheOrder() {
        val service = openService(appOrder("o-3") { checkIn() })
        // On a complete checked-in order, finish starts the terms screen for a result.
        service.serviceFinishBtn.performClick()
        val termsStart = shadowOf(service).nextStartedActivityForResult
        val terms = Robolectric.buildActivity(AcceptTermsActivity::class.java, termsStart.intent).setup().get()
        assertEquals("Religue o aparelho e confira se não há vazamentos.", terms.accepttermsTv.text.toString())
        // The accept button is enabled only once the terms count as read, which this short text
        // reaches without scrolling.
        idleUntil("short terms accepted as read") { terms.acceptTermsBtn.isEnabled }
        terms.acceptTermsBtn.performClick()
        // After the terms are accepted, the service screen starts the client-name screen.
        shadowOf(service).receiveResult(termsStart.intent, shadowOf(terms).resultCode, null)

        val name = Robolectric.buildActivity(SignatureNameActivity::class.java,
            shadowOf(service).nextStartedActivity).setup().get()
        // Next with an empty name shows a toast and does not move on.
        name.findViewById<View>(R.id.signatureNameNextBtn).performClick()
        assertEquals("Informe o nome do cliente", ShadowToast.getTextOfLatestToast())
        name.findViewById<TextView>(R.id.signatureNameEt).text = "Beatriz Rocha"
        name.findViewById<View>(R.id.signatureNameNextBtn).performClick()

        val sign = Robolectric.buildActivity(SignatureActivity::class.java, shadowOf(name).nextStartedActivity).setup().get()
        assertEquals("Beatriz Rocha", sign.clientNameTv.text.toString())
        sign.signaturePad.sign()
        // The clean menu item erases the stroke, so continue then asks for a signature by toast.
        shadowOf(sign).clickMenuItem(R.id.cleanAc)
        sign.continueBtn.performClick()
        assertEquals("Peça ao cliente para assinar", ShadowToast.getTextOfLatestToast())
        sign.signaturePad.sign()
        sign.continueBtn.performClick()
        // The finished dialog is a SignatureDialog; the test waits for it because upload and
        // finish run asynchronously.
        idleUntil("finished dialog") { ShadowDialog.getLatestDialog() is SignatureDialog }

        val order = TestBackend.server.state.orders.first { it.id == "o-3" }
        assertEquals("finished", order.status)
        assertEquals("Beatriz Rocha", order.signature_name)
        // The stored signature is the uploaded file, whose path ends in signature.png.
        assertTrue(order.signature!!.endsWith("signature.png"))
        openHistoryFrom(sign)
    }

    @Test
    fun incompleteOrderIsWarnedAndAnUnsolvedProblemFinishesNotDone() {
        // Clearing the pictures makes the order incomplete, so finish shows an alert with
        // incomplete_service_info instead of the terms.
        val service = openService(appOrder("o-3") { checkIn(); pictures.clear() })
        service.serviceFinishBtn.performClick()
        assertEquals(service.getString(R.string.incomplete_service_info),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        val unsolved = openService(appOrder("o-3") { addPictures(1); had_problem = true })
        unsolved.serviceFinishBtn.performClick()
        // On an order flagged with a problem, cancelling the dialog finishes the order without
        // terms or signature, marked not done.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogCancelBtn).performClick()
        idleUntil("finished dialog") { ShadowDialog.getLatestDialog() is SignatureDialog }
        val order = TestBackend.server.state.orders.first { it.id == "o-3" }
        assertEquals("finished", order.status)
        assertEquals(false, order.service_done)
        openHistoryFrom(unsolved)
    }

    @Test
    fun aSignatureWithoutItsOrderIsNotSent() {
        // The model gets no setData, so it has no order id at all.
        val model = AppInjector.getSignatureViewModelFactory().create(SignatureViewModel::class.java)
        val signature = File.createTempFile("signature", ".png")
        model.saveSignature(signature)
        assertEquals("Problemas com o id do serviço", model.onUploadSignatureError.value)
        // A bundle with only the client name still has no order id and gives the same error.
        model.setData(bundleOf(SignatureActivity.SIGNATURE_EXTRAS to bundleOf(SignatureActivity.CLIENT_NAME_KEY to "Beatriz Rocha")))
        // Resetting to null proves the second assert sees a newly posted error.
        model.onUploadSignatureError.value = null
        model.saveSignature(signature)
        assertEquals("Problemas com o id do serviço", model.onUploadSignatureError.value)
        // isLoading was never set, so no upload started.
        assertNull(model.isLoading.value)
    }
}
