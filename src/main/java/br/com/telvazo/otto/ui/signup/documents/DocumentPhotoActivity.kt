/*
 * Hosts the document photo flow in one container. On creation it wires the view-model events, then
 * asks for camera and storage permissions and shows the photo fragment only once all of them are
 * granted. Shooting swaps in the preview fragment, while closing or going back from it restores
 * the photo fragment. Finishing the flow returns RESULT_OK to the caller.
 */
package br.com.telvazo.otto.ui.signup.documents

import android.Manifest
import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.showToast
import br.com.telvazo.otto.utils.helpers.PermissionDispatcherHelper

class DocumentPhotoActivity : BaseActivity(), PermissionDispatcherHelper.OnPermissionResult {

    companion object {
        /**
         * Passed to the permission helper so the result callback can be matched to this request.
         */
        const val PERMISSIONS_REQ = 0x32
    }

    private val permissionHelper by lazy {
        PermissionDispatcherHelper(
            this,
            PERMISSIONS_REQ,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            this
        )
    }

    private val viewModel: DocumentViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getDocumentViewModelFactory()).get(DocumentViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_photo)
        setObservers()
        // The photo fragment appears only after this request succeeds, through
        // onAllPermissionsGranted.
        permissionHelper.dispatchPermissions()
    }

    private fun setObservers() {
        viewModel.apply {
            onShootClickEvent.observe(this@DocumentPhotoActivity, Observer{
                supportFragmentManager.addPreviewFragment(R.id.containerPhotoDoc)
            })
            // Closing the preview and pressing back both restore the photo fragment.
            onClosePhotoFragment.observe(this@DocumentPhotoActivity, Observer{
                supportFragmentManager.addPhotoFragment(R.id.containerPhotoDoc)
            })
            onBackClickEvent.observe(this@DocumentPhotoActivity, Observer{
                supportFragmentManager.addPhotoFragment(R.id.containerPhotoDoc)
            })
            finishFlowEvent.observe(this@DocumentPhotoActivity, Observer{
                // RESULT_OK lets the caller tell this exit apart from the one taken through
                // leaveFlowEvent.
                setResult(Activity.RESULT_OK)
                finish()
            })
            // Leaving before the last document closes without a result, so the step stays open.
            leaveFlowEvent.observe(this@DocumentPhotoActivity, Observer{ finish() })
            errorMessage.observe(this@DocumentPhotoActivity, Observer{ showErrorToast(it) })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results go to the helper, which was given this activity as its OnPermissionResult
        // listener.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onAllPermissionsGranted(requestCode: Int) {
        supportFragmentManager.addPhotoFragment(R.id.containerPhotoDoc)
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        deniedPermissions: List<String?>,
        deniedPermissionsWithNeverAskAgainOption: List<String?>
    ) {
        // Denial only shows a toast, and nothing is added to the container here.
        showToast(getString(R.string.camera_permission_denied))
    }
}
