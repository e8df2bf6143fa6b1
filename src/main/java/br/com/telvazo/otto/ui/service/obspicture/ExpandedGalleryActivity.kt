/*
 * Shows an order's pictures full size in a horizontal list that snaps to the start of each
 * picture. A caller builds the intent with createExpandedGalleryActivityIntent, which nests its
 * bundle under PICTURES_EXTRA_KEY. onCreate reads the picture list and the start position from
 * that nested bundle.
 */
package br.com.telvazo.otto.ui.service.obspicture

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import androidx.recyclerview.widget.RecyclerView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.CustomLinearLayoutManager
import br.com.telvazo.otto.utils.GravitySnapHelper
import br.com.telvazo.otto.utils.extensions.setup

import kotlinx.android.synthetic.main.activity_expanded_gallery.*

import org.jetbrains.anko.internals.AnkoInternals

class ExpandedGalleryActivity : BaseActivity() {

    companion object {
        const val PICTURES_EXTRA_KEY = "picturesExtraKey"
        const val START_POSITION_KEY = "startPositionKey"
    }

    /**
     * The lazy block also sets up picturesRv the first time the adapter is used, so it must not
     * run before setContentView.
     */
    private val adapter by lazy {
        PictureAdapter(
            type = PictureAdapter.PictureAdapterTye.EXPANDED_PICTURE
        ).also {
            picturesRv.setup(
                adapter = it,
                layoutManager = CustomLinearLayoutManager(
                    this,
                    RecyclerView.HORIZONTAL
                )
            )
            GravitySnapHelper(Gravity.START).attachToRecyclerView(picturesRv)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expanded_gallery)

        intent?.extras?.getBundle(PICTURES_EXTRA_KEY)?.let {
            it.getSerializable("picturesKey")?.let { list ->
                adapter.pictures = (list as List<Picture>).toMutableList()
            }

            // The start position is read from the nested bundle, defaulting to 0, and the scroll
            // runs even when no picture list was given.
            picturesRv.smoothScrollToPosition(it.getInt(START_POSITION_KEY, 0))
        }
    }
}

/**
 * The bundle passed in is expected to hold "picturesKey" and START_POSITION_KEY, which onCreate
 * reads back.
 */
fun Context.createExpandedGalleryActivityIntent(extras: Bundle): Intent =
    AnkoInternals.createIntent(
        this,
        ExpandedGalleryActivity::class.java,
        arrayOf(ExpandedGalleryActivity.PICTURES_EXTRA_KEY to extras)
    )
