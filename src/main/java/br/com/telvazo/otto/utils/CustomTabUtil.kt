/*
 * Context extensions that open a URL in a Custom Tab or a browser, and that share plain text
 * through the system chooser.
 */
package br.com.telvazo.otto.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

fun Context.loadCustomTabForSite(url: String) {
    val siteUrl = Uri.parse(url)
    try {
        // The built tab shows the page title instead of only the URL.
        val customTabsIntent = CustomTabsIntent.Builder().setShowTitle(true).build()
        customTabsIntent.launchUrl(this, siteUrl)
    } catch (ex: ActivityNotFoundException) {
        val launchBrowser = Intent().apply {
            action = Intent.ACTION_VIEW
            data = siteUrl
        }
        startActivity(launchBrowser)
    }
}

fun Context.share(text: String = "", chooserTitle: String = "") {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, text)
        type = "text/plain"
    }

    // Wrapping the intent in a chooser makes the user pick the target app each time.
    startActivity(Intent.createChooser(sendIntent, chooserTitle))
}

const val CRIMINAL_RECORD_URL = "http://www.ssp.sp.gov.br/servicos/atestado.aspx"
