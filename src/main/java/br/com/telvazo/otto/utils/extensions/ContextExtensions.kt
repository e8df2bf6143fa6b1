package br.com.telvazo.otto.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import br.com.telvazo.otto.R
import java.io.File
import java.io.FileOutputStream

fun Context.str(@StringRes id: Int): String = getString(id)

fun Context.getColorRes(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * A null or blank message shows the generic error text instead.
 */
fun Context.showErrorToast(message: String?) {
    val text = if (message.isNullOrBlank()) getString(R.string.placeholder_error_label) else message
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Activity.startActivitySlideTransition(intent: Intent) {
    startActivity(intent)
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
}

/**
 * The result comes back to this activity's onActivityResult with [requestCode].
 */
@Suppress("DEPRECATION")
fun Activity.startActivitySlideTransition(intent: Intent, requestCode: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
}

fun Activity.hideKeyboard() {
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Opens the keyboard for the focused field; with no focused field nothing happens.
 */
fun Activity.showKeyboard() {
    currentFocus?.let {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun PackageManager.isPackageInstalled(packageName: String): Boolean =
        try {
            getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

/**
 * Writes the bitmap as PNG to cacheDir/<name>.png, replacing an earlier file of that name.
 */
fun Context.bitmapToFile(bitmap: Bitmap, name: String): File {
    val file = File(cacheDir, "$name.png")
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
