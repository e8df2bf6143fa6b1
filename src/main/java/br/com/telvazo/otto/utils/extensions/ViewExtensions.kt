package br.com.telvazo.otto.utils.extensions

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.snackbar.Snackbar

/**
 * Hidden views become GONE, or INVISIBLE (keeping their space) when keepSpace is true.
 */
fun View.setVisible(visible: Boolean, keepSpace: Boolean = false) {
    visibility = when {
        visible -> View.VISIBLE
        keepSpace -> View.INVISIBLE
        else -> View.GONE
    }
}

fun RecyclerView.setup(adapter: RecyclerView.Adapter<*>,
                       layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)) {
    this.layoutManager = layoutManager
    this.adapter = adapter
}

/**
 * The model is anything Glide loads (url String, File, Uri...); a null model shows nothing. With a
 * target the drawable goes to it instead of this view.
 */
@Suppress("DEPRECATION")
fun ImageView.loadImage(model: Any?,
                        options: RequestOptions = RequestOptions(),
                        target: SimpleTarget<Drawable>? = null) {
    val request = Glide.with(this)
            .load(model)
            .apply(options)
    if (target != null) {
        request.into(target)
    } else {
        request.into(this)
    }
}

/**
 * With skipCache the picture is fetched again, so a changed picture at the same url shows up.
 */
fun ImageView.loadCircleImage(url: String?, skipCache: Boolean = false) {
    var options = RequestOptions.circleCropTransform()
    if (skipCache) {
        options = options
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
    }
    Glide.with(this)
            .load(url)
            .apply(options)
            .into(this)
}

/**
 * Plays the video in a page of its own, with the player's controls.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.loadVideo(url: String) {
    settings.javaScriptEnabled = true
    settings.mediaPlaybackRequiresUserGesture = false
    webChromeClient = WebChromeClient()
    val src = url.replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    val html = "<!DOCTYPE html><html><head>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>html,body{margin:0;height:100%;background:#000;}" +
            "video{width:100%;height:100%;}</style></head><body>" +
            "<video src=\"$src\" controls autoplay playsinline></video>" +
            "</body></html>"
    loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
}

/**
 * Shows a snackbar whose action runs [action]; indefinite keeps it on screen until the action or
 * a swipe dismisses it.
 */
fun View.showSnack(message: String?, actionText: String, action: () -> Unit, indefinite: Boolean) {
    showSnack(message, indefinite)
            .setAction(actionText) { action() }
            .show()
}

/**
 * Builds the snackbar without showing it; the caller calls show().
 */
fun View.showSnack(message: String?, indefinite: Boolean): Snackbar =
        Snackbar.make(this,
                      message ?: "",
                      if (indefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)

/**
 * Calls [onChanged] on the main thread once the text has stopped changing for [delay] ms.
 */
fun EditText.addTextWatcherDebounce(delay: Long, onChanged: (String) -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    var pending: Runnable? = null
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            pending?.let { handler.removeCallbacks(it) }
            val text = s?.toString() ?: ""
            pending = Runnable { onChanged(text) }.also { handler.postDelayed(it, delay) }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.onTextChanged(onChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onChanged(s?.toString() ?: "")
        }
    })
}

fun TextView.setHtmlText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
