// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity (play-services-oss-licenses): a
// plain screen with a short text, built in code (no layout file).
package com.google.android.gms.oss.licenses

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.widget.ScrollView
import android.widget.TextView

class OssLicensesMenuActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = TITLE
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val text = TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            text = "$TITLE\n\n$BODY"
        }
        setContentView(ScrollView(this).apply { addView(text) })
    }

    private companion object {
        const val TITLE = "Licenças de código aberto"
        const val BODY = "Este aplicativo usa bibliotecas de código aberto, entre elas AndroidX, " +
            "Material Components, Kotlin, RxJava, Retrofit, OkHttp, Gson e Glide, cada uma sob a sua " +
            "própria licença (em geral Apache 2.0)."
    }
}
