/*
 * Screen for entering observation text and attaching photos, backed by ObsPictureViewModel, which
 * gets its starting data from the launching intent's extras. Buttons, text edits and picture taps
 * are forwarded to the view model, which answers through LiveData values and events observed here.
 * Camera, gallery and permission results are passed to UpdateMediaHelper, and a file it delivers
 * to onMediaReady is added to the view model's picture list. When the view model publishes an
 * order, the activity hands it back to its caller as a serialized result and closes.
 */
package br.com.telvazo.otto.ui.service.obspicture

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.OttoBaseDialog
import br.com.telvazo.otto.utils.extensions.onTextChanged
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import br.com.telvazo.otto.utils.helpers.UpdateMediaHelper
import kotlinx.android.synthetic.main.activity_observation.*
import java.io.File

class ObsPictureActivity : BaseActivity(), UpdateMediaHelper.OnRequestReady {


    internal val viewModel: ObsPictureViewModel by lazy {
        ViewModelProviders
                .of(this, AppInjector.getObsPictureViewModelFactory())
                .get(ObsPictureViewModel::class.java)
    }

    /**
     * Creating the adapter also attaches it to picturesRv in a three-column grid, so the list is
     * set up on first access, normally the first non-null pictures value.
     */
    private val adapter: PictureAdapter by lazy {
        PictureAdapter(
                remove = {viewModel.onRemovePhotoClick(it)},
                onClick = {viewModel.onPhotoClick(it)},
                type = PictureAdapter.PictureAdapterTye.PICTURE_WITH_DELETE)
                .also { picturesRv.setup(it, GridLayoutManager(this, 3)) }
    }

    /**
     * Built on first use; the activity passes itself, and its results come back through
     * onMediaReady and onMediaFailed below.
     */
    private val mediaHelper : UpdateMediaHelper by lazy {UpdateMediaHelper(this,this, true)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_observation)
        setToolbar(getString(R.string.observation_toolbar), true)

        setObservers()
        setListeners()
        // Observers are registered before this call.
        viewModel.setData(intent?.extras)
    }

    private fun setListeners(){
        observationSaveBtn.setOnClickListener {
            viewModel.addObservations()
        }
        picturesShotBtn.setOnClickListener { viewModel.onAddPhotoClick() }
        picturesChooserBtn.setOnClickListener { viewModel.onChooseFileClick() }
        // Each edit is written straight into the view model's observations value, which the
        // observer below also receives.
        observationEt.onTextChanged {
            viewModel.observations.value = it
        }
    }

    private fun setObservers() {
        viewModel.observations
                .observe(this, Observer {text ->
                    text?.let {
                        // Without this check, setText would fire the text listener, which writes
                        // the value back and triggers this observer again; it also avoids
                        // resetting the cursor while the user types.
                        if(observationEt.text.toString() != text){
                            observationEt.setText(text)
                        }
                    }
                })

        viewModel.pictures.observe(this, Observer {
            it?.let{adapter.pictures = it}
        })

        viewModel.errorMessage.observe(this, Observer { message->
            message?.let {
                showErrorToast(it)
            }
        })

        viewModel.onAddPhotoEvent.observe(this, Observer {
            // The photo comes back later through onActivityResult and onMediaReady, not here.
            mediaHelper.takePhotoCamera()
        })

        viewModel.order.observe(this, Observer {
            it?.let{sendOrderResult(it)}
        })

        // The picture is removed only if the user confirms the dialog.
        viewModel.onRemovePhotoEvent.observe(this, Observer { picture ->
            showConfirmDialog(picture)
        })

        viewModel.isLoading.observe(this, Observer {
            it?.let { setLoading(it) }
        })

        viewModel.onChooseFileEvent.observe(this, Observer {
            mediaHelper.takePhotoMedia()
        })

        viewModel.onPhotoClickEvent.observe(this, Observer {
            startActivitySlideTransition(createExpandedGalleryActivityIntent(it))
        })
    }

    private fun setLoading(loading: Boolean) {
        observationSaveBtn.setLoading(loading)
    }

    private fun showConfirmDialog(picture: Picture) {
        OttoBaseDialog(this,
                content = getString(R.string.delete_picture_content_dialog),
                cancelBtnText =  getString(R.string.close_dialog_defaut),
                confirmBtnText = getString(R.string.delete_picture_confirm_dialog),
                onConfirmDialog = {viewModel.removePicture(picture)})
                .show()
    }

    private fun sendOrderResult(order: Order) {
        val intent = Intent()
        val bundle = Bundle()
        // The caller must read the order under "orderKey" from the returned extras.
        bundle.putSerializable("orderKey", order)
        intent.putExtras(bundle)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onMediaFailed(code: Int, msg: String) {
        showErrorToast(msg)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper needs the permission result to carry on its pending camera or gallery
        // request.
        mediaHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera or gallery result reaches the helper only through this forwarding.
        mediaHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onMediaReady(file: File?, fromCamera: Boolean, isImage: Boolean) {
        // A null file is ignored, so nothing is added.
        file?.let {
            viewModel.pictures.addPicture(it)
        }
    }

}
