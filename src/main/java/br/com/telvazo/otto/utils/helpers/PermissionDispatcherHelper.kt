package br.com.telvazo.otto.utils.helpers

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for a set of runtime permissions at once and reports the outcome to listener, under
 * requestCode. The activity forwards its onRequestPermissionsResult here.
 */
class PermissionDispatcherHelper(
    private val activity: Activity,
    private val requestCode: Int,
    private val permissions: Array<String>,
    private val listener: OnPermissionResult
) {

    interface OnPermissionResult {
        fun onAllPermissionsGranted(requestCode: Int)

        /**
         * deniedPermissions were refused but can be asked again;
         * deniedPermissionsWithNeverAskAgainOption were refused with "don't ask again" (or are
         * blocked by policy), so only the system settings can grant them now.
         */
        fun onPermissionsDenied(
            requestCode: Int,
            deniedPermissions: List<String?>,
            deniedPermissionsWithNeverAskAgainOption: List<String?>
        )
    }

    /**
     * Reports onAllPermissionsGranted right away when nothing is missing; otherwise asks the
     * user for the missing permissions, the answer arriving in onRequestPermissionsResult.
     */
    fun dispatchPermissions() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

        if (missing.isEmpty()) {
            listener.onAllPermissionsGranted(requestCode)
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    /**
     * Other request codes are ignored. An interrupted request (no results) counts as denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != this.requestCode) return

        val denied = permissions.filterIndexed { index, _ ->
            grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED
        }
        // An interrupted request returns empty arrays: everything still missing is denied.
        val allDenied = if (permissions.isEmpty()) {
            this.permissions.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
        } else {
            denied
        }

        if (allDenied.isEmpty()) {
            listener.onAllPermissionsGranted(requestCode)
            return
        }

        val (canAskAgain, neverAskAgain) = allDenied.partition {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
        listener.onPermissionsDenied(requestCode, canAskAgain, neverAskAgain)
    }
}
