/*
 * Shows a camera screen for photographing a signup document, with a file picker as an alternative
 * and a button that opens a criminal-record site in a custom tab. Camera captures and picked files
 * both go to a DocumentViewModel scoped to the hosting activity, which the activity's other
 * fragments share. The camera is started and stopped with the fragment's onStart and onStop.
 * Picker results return through onActivityResult to the helper, which then calls onFileReady or
 * onFileFailed.
 */
package br.com.telvazo.otto.ui.signup.documents

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseFragment
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.CRIMINAL_RECORD_URL
import br.com.telvazo.otto.utils.loadCustomTabForSite
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.helpers.FileChooserHelper

import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.selector.manualJpegQuality
import io.fotoapparat.view.CameraView

import java.io.File

class PhotoFragment : BaseFragment(), FileChooserHelper.OnFileChooserListener {

    /**
     * Built on first access, which must come after the view exists because requireView() is called
     * inside. Lazy caches the result for the fragment's lifetime, including null when no context
     * was attached. JPEG quality is fixed at 75.
     */
    private val fotoApparat by lazy {
        context?.let {
            Fotoapparat(
                context = it,
                view = requireView().findViewById<CameraView>(R.id.documentPhotoCamera),
                cameraConfiguration = CameraConfiguration(jpegQuality = manualJpegQuality(75))
            )
        }
    }

    /**
     * This fragment is both the host that launches the picker and the listener for its results,
     * limited to the helper's document formats.
     */
    private val fileChooser by lazy {
        FileChooserHelper(this, supportedFormats = FileChooserHelper.DOCUMENTS_SUPPORTED_FORMATS, fragmentListener = this)
    }

    /**
     * Taken from the activity's ViewModel store, so PhotoFragment and PreviewFragment in one
     * activity share a single DocumentViewModel; null only while detached.
     */
    private val viewModel: DocumentViewModel? by lazy {
        activity?.let {
            ViewModelProviders.of(it, AppInjector.getDocumentViewModelFactory()).get(DocumentViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_document_photo,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()
        setListeners()
    }

    private fun setObservers() {
        viewModel?.run {
            // Observers are bound to this fragment's lifecycle, so updates arrive only while it is
            // started and stop when it is destroyed.
            titleRes.observe(this@PhotoFragment, Observer { setTitle(it) })
            showCriminalRecordButton.observe(this@PhotoFragment, Observer {
                requireView().findViewById<Button>(R.id.documentsCriminalRecordBtn).setVisible(it)
            })
        }
    }

    private fun setTitle(titleRes: Int) {
        requireView().findViewById<TextView>(R.id.documentPhotoTitle).text = getString(titleRes)
    }

    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.documentPhotoBack).setOnClickListener {
            viewModel?.onBackClick()
        }
        requireView().findViewById<ImageButton>(R.id.documentPhotoShoot).setOnClickListener {
            // Nothing happens when the camera is null; otherwise the capture result is handed over
            // as is, for the view model to resolve.
            fotoApparat?.takePicture()?.let {
                viewModel?.onShootClick(it)
            }
        }
        requireView().findViewById<ImageButton>(R.id.documentPhotoChooser).setOnClickListener {
            fileChooser.openChooser()
        }
        requireView().findViewById<Button>(R.id.documentsCriminalRecordBtn).setOnClickListener {
            context?.loadCustomTabForSite(CRIMINAL_RECORD_URL)
        }
    }

    override fun onStart() {
        super.onStart()
        fotoApparat?.start()
    }

    override fun onStop() {
        super.onStop()
        fotoApparat?.stop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the helper match its own request code.
        fileChooser.onActivityResult(requestCode, resultCode, data)
    }

    override fun onFileReady(file: File?) {
        // A null file is ignored silently.
        file?.let {
            viewModel?.onFileSelected(it)
        }
    }

    override fun onFileFailed(code: Int, msg: String) {
        context?.showErrorToast(msg)
    }

}

/**
 * Replaces whatever fragment sits in the container. Commit is asynchronous, so the new fragment is
 * not attached yet when this returns.
 */
fun FragmentManager.addPhotoFragment(containerId: Int) {
    with (beginTransaction()) {
        replace(containerId, PhotoFragment())
        commit()
    }
}
