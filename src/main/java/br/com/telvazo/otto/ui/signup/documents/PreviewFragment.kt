/*
 * Shows the captured or picked document image and lets the user retake it or send it. Both the
 * image and the loading state come from the activity-scoped DocumentViewModel that PhotoFragment
 * fills. The image is set once, when the view is created. After that only the loading LiveData
 * drives the send button and the progress bar.
 */
package br.com.telvazo.otto.ui.signup.documents

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseFragment
import br.com.telvazo.otto.utils.AppInjector

class PreviewFragment : BaseFragment() {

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
        R.layout.fragment_photo_preview,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setImage()
        setListeners()
        setObservers()
    }

    private fun setImage() {
        // The bitmap takes priority over the file. The Elvis branch runs only when the view model
        // or its bitmap is null, because the first let returns the non-null ImageView.
        viewModel?.bitmap?.let {
            requireView().findViewById<ImageView>(R.id.documentPhotoIv).apply {
                setImageBitmap(it.bitmap)
                // The view turns by the negative of rotationDegrees; for example, 90 gives a
                // rotation of -90, a quarter turn counterclockwise.
                rotation = -it.rotationDegrees.toFloat()
            }
        } ?: viewModel?.file?.let {
            requireView().findViewById<ImageView>(R.id.documentPhotoIv).apply {
                setImageURI(Uri.fromFile(it))
            }
        }
    }

    private fun setObservers() {
        viewModel?.run {
            loading.observe(this@PreviewFragment, Observer {
                setLoading(it)
            })
        }
    }

    private fun setLoading(loading: Boolean) {
        // While loading, the arrow icon is cleared and the button disabled so the photo cannot be
        // sent twice. ContentLoadingProgressBar may delay showing or hiding to avoid flicker.
        if (loading) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.sendLoading).show()
            requireView().findViewById<ImageButton>(R.id.documentPhotoSendBtn).apply {
                setImageDrawable(null)
                refreshDrawableState()
                isEnabled = false
            }
        } else {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.sendLoading).hide()
            requireView().findViewById<ImageButton>(R.id.documentPhotoSendBtn).apply {
                // Ending the load re-enables the button and restores the icon.
                isEnabled = true
                setImageResource(R.drawable.ic_arrow_forward)
            }
        }
    }

    fun setListeners() {
        requireView().findViewById<Button>(R.id.documentPhotoTryAgainBtn).setOnClickListener {
            viewModel?.onTryAgainClick()
        }
        requireView().findViewById<ImageButton>(R.id.documentPhotoSendBtn).setOnClickListener {
            // Sending is left entirely to the view model; this fragment reacts only through the
            // loading observer.
            viewModel?.sendPhoto()
        }
    }

}

/**
 * Works like addPhotoFragment: replaces the container's fragment with a new PreviewFragment and
 * commits asynchronously.
 */
fun FragmentManager.addPreviewFragment(containerId: Int) {
    with (beginTransaction()) {
        replace(containerId, PreviewFragment())
        commit()
    }
}
