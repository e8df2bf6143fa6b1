package br.com.telvazo.otto.ui.common

import android.content.Context
import android.content.Intent

import org.jetbrains.anko.intentFor

/**
 * Extras use package-prefixed keys the receiving activity must read.
 */
fun Context.createWebViewIntent(activityTitle: String, url: String): Intent =
    intentFor<WebViewActivity>(
        "br.com.telvazo.otto.EXTRA_ACTIVITY_TITLE" to activityTitle,
        "br.com.telvazo.otto.EXTRA_URL" to url
    )
