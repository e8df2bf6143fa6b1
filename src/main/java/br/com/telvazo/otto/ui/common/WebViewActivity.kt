/*
 * Builds an intent that carries a toolbar title and a URL, and WebViewActivity reads both back
 * under the same literal keys. It then sets the toolbar and loads the page into the layout's
 * WebView.
 */
package br.com.telvazo.otto.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity

import org.jetbrains.anko.intentFor

fun Context.createWebViewIntent(activityTitle: String, url: String): Intent =
    intentFor<WebViewActivity>(
        "br.com.telvazo.otto.EXTRA_ACTIVITY_TITLE" to activityTitle,
        "br.com.telvazo.otto.EXTRA_URL" to url
    )

/**
 * Shows a web page: the toolbar title and the URL come from the extras createWebViewIntent puts.
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // orEmpty turns a missing extra into an empty string instead of null, for both the title
        // and the URL.
        setToolbar(intent.getStringExtra("br.com.telvazo.otto.EXTRA_ACTIVITY_TITLE").orEmpty(), true)
        findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra("br.com.telvazo.otto.EXTRA_URL").orEmpty())
    }
}
