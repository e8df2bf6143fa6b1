/*
 * Shows Picture items in a RecyclerView, with the layout and tap behavior chosen by one mode that
 * is fixed for the whole adapter. Each row is bound by PictureViewHolder, which loads the local
 * file when present and otherwise the url. It also wires taps and the delete button to the
 * callbacks passed in. Assigning pictures redraws every row.
 */
package br.com.telvazo.otto.ui.service.obspicture

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.utils.extensions.loadImage
import br.com.telvazo.otto.utils.extensions.setVisible
import com.bumptech.glide.request.RequestOptions

class PictureAdapter(
    val remove: ((picture: Picture) -> Unit)? = null,
    val onClick: ((position: Int) -> Unit)? = null,
    val type: PictureAdapterTye
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class PictureAdapterTye {
        THUMB, PICTURE_WITH_DELETE, ONLY_PICTURE, EXPANDED_PICTURE
    }

    /**
     * Callers must assign a new list, because changes made to the old list in place do not trigger
     * notifyDataSetChanged.
     */
    var pictures: List<Picture> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // THUMB and EXPANDED_PICTURE have their own layouts. PICTURE_WITH_DELETE and ONLY_PICTURE
        // share item_obs_pic and differ only in delete-button visibility, which is set during
        // bind.
        val view = when (type) {
            PictureAdapterTye.THUMB -> {
                (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.item_service_obs_pic,
                    parent,
                    false
                )
            }
            PictureAdapterTye.EXPANDED_PICTURE -> {
                (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.expanded_picture,
                    parent,
                    false
                )
            }
            else -> {
                (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.item_obs_pic,
                    parent,
                    false
                )
            }
        }
        return PictureViewHolder(view)
    }

    override fun getItemCount(): Int = pictures.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // viewType is ignored and only PictureViewHolder is created, so this check always passes
        // here.
        if (holder is PictureViewHolder) {
            holder.bind(pictures[position])
        }
    }

    inner class PictureViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(picture: Picture) {
            // A file wins over a url: a newly added picture has only a file, and a server picture
            // has a url. If neither is set, no image is loaded.
            picture.file?.let {

                val request = RequestOptions()

                // Only the expanded mode uses centerInside, so the whole image fits. The other
                // modes use default options.
                if (type == PictureAdapterTye.EXPANDED_PICTURE) {
                    request.centerInside()
                }

                itemView.findViewById<ImageView>(R.id.pictureIv).loadImage(it, request)
            } ?: run {
                picture.url?.let {

                    val request = RequestOptions()

                    if (type == PictureAdapterTye.EXPANDED_PICTURE) {
                        request.centerInside()
                    }

                    itemView.findViewById<ImageView>(R.id.pictureIv).loadImage(it, request)
                }
            }

            itemView.findViewById<ImageView>(R.id.pictureIv).setOnClickListener {
                if (type != PictureAdapterTye.THUMB) {
                    // indexOf runs at tap time and returns the first equal item in the current
                    // list, so the position reflects any list reassigned since bind.
                    onClick?.invoke(pictures.indexOf(picture))
                }
            }

            if (type == PictureAdapterTye.PICTURE_WITH_DELETE) {
                // The button is only ever made visible here. Since type is the same for every row,
                // all rows share one visibility.
                itemView.findViewById<ImageButton>(R.id.pictureDeleteBtn).setVisible(true)
            }

            // findViewById returns null when the inflated layout has no such button, and the safe
            // call then skips the listener.
            itemView.findViewById<ImageButton>(R.id.pictureDeleteBtn)?.setOnClickListener {
                remove?.invoke(picture)
            }
        }
    }
}
