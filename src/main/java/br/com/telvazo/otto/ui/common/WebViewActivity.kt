package br.com.telvazo.otto.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity

import org.jetbrains.anko.intentFor

/**
 * Extras use package-prefixed keys the receiving activity must read.
 */
fun Context.createWebViewIntent(activityTitle: String, url: String): Intent =
    intentFor<WebViewActivity>(
        "br.com.telvazo.otto.EXTRA_ACTIVITY_TITLE" to activityTitle,
        "br.com.telvazo.otto.EXTRA_URL" to url
    )

/**
 * Shows a web page: the toolbar title and the URL come from the extras createWebViewIntent puts.
 * Links open inside the screen, and back walks the page history before leaving.
 */
class WebViewActivity : BaseActivity() {

    companion object {
        const val EXTRA_ACTIVITY_TITLE = "br.com.telvazo.otto.EXTRA_ACTIVITY_TITLE"
        const val EXTRA_URL = "br.com.telvazo.otto.EXTRA_URL"
    }

    private val webView by lazy { findViewById<WebView>(R.id.webView) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        setToolbar(intent.getStringExtra(EXTRA_ACTIVITY_TITLE).orEmpty(), true)

        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrEmpty()) {
            // Nothing to show.
            displayErrorToast(null)
            finish()
            return
        }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                findViewById<ProgressBar>(R.id.webViewPb).visibility = View.GONE
            }
        }

        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
