/*
 * Shows a single picture, whose URL arrives as an intent extra, and a button that closes the
 * screen. createExpandedPictureIntent and onCreate must use the same extra key. onCreate wires the
 * button first, then hands the URL to the loadImage extension along with a Glide SimpleTarget.
 */
package br.com.telvazo.otto.ui.common

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.telvazo.otto.R
import br.com.telvazo.otto.utils.extensions.loadImage

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.android.synthetic.main.expanded_picture.*

import org.jetbrains.anko.intentFor

fun Context.createExpandedPictureIntent(url: String): Intent =
    intentFor<ExpandedPictureActivity>("br.com.telvazo.otto.EXTRA_PICTURE_URL" to url)

class ExpandedPictureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expanded_picture)
        setListener()

        val pictureUrl = intent.getStringExtra("br.com.telvazo.otto.EXTRA_PICTURE_URL")
        loadImage(pictureUrl)
    }

    // The target's callback puts the drawable on pictureIv itself, so the view changes only once
    // the image is ready.
    private fun loadImage(url: String) {
        pictureIv.loadImage(url, target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                pictureIv.setImageDrawable(resource)
            }
        })
    }

    private fun setListener() {
        pictureDetailBtn.setOnClickListener {
            finish()
        }
    }
}
