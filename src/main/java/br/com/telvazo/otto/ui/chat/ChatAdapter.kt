/*
 * Renders a list of chat messages in a RecyclerView and picks one of three row layouts for each
 * message. Assigning mList replaces the data and redraws the list. getItemViewType then sorts each
 * message into admin, media or plain, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the message to the single ItemViewHolder type. All three layouts share
 * ItemViewHolder, so bind looks up each view by id and skips any view a layout lacks. Taps on a
 * picture or on the video button reach the caller through the two constructor callbacks.
 */
package br.com.telvazo.otto.ui.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.ChatMessageModel
import br.com.telvazo.otto.utils.extensions.loadCircleImage
import br.com.telvazo.otto.utils.extensions.loadImage
import br.com.telvazo.otto.utils.extensions.relativeTime

class ChatAdapter(
    private val onPhotoClickListener:((String) -> Unit),
    private val onVideoClickListener:((String?) -> Unit)
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are row type codes that are only compared with each other, so any distinct values
     * work.
     */
    companion object {
        private const val OTTO = 141
        private const val ADM = 151
        private const val MEDIA = 161
    }

    var mList: List<ChatMessageModel> = ArrayList()
        set(list) {
            field = list
            // Every assignment rebinds all rows, even when only one message changed, because no
            // diffing is done.
            notifyDataSetChanged()
        }
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item:ChatMessageModel)
        {
            // Safe calls let a layout that lacks a given view still bind without failing.
            itemView.findViewById<TextView>(R.id.chatMessageTv)?.let { textView ->
                textView.text = item.text
            }
            itemView.findViewById<TextView>(R.id.chatMessageTimeTv)?.let { textView ->
                textView.text = item.date?.relativeTime()
            }
            itemView.findViewById<ImageView>(R.id.chatPictureIv).loadCircleImage(item.sender_pic)
            // The video button shows only for a non-blank video, and its tap passes the raw video
            // value to onVideoClickListener.
            itemView.findViewById<ImageView>(R.id.chatMessageIb)?.let { imageButton ->

                if (item.video.isNullOrBlank())
                {
                    imageButton.visibility = View.GONE
                }
                else
                {
                    imageButton.visibility = View.VISIBLE
                    imageButton.setOnClickListener{
                        onVideoClickListener(item.video)
                    }
                }

            }
            itemView.findViewById<ImageView>(R.id.chatMessageIv)?.let { imageView ->

                // A missing picture or video counts as blank
                item.picture.orEmpty().let { picture ->
                    item.video.orEmpty().let { video ->
                        if (picture.isNotBlank()) {
                            imageView.loadImage(picture)
                            imageView.setOnClickListener{
                                onPhotoClickListener(picture)
                            }
                        }
                        else if (video.isNotBlank()) {
                            imageView.loadImage(video)
                            // A recycled row must not keep the previous picture's tap handler
                            imageView.setOnClickListener(null)
                        }
                    }
                }

            }
        }
    }


    override fun getItemViewType(position: Int): Int {
        // Admin status is checked first, so an admin message with a picture still gets the admin
        // layout, and a null isAdmin throws here.
        return when (mList[position].isAdmin!!) {
            true -> ADM
            else -> {
                when {
                    // For example, a null picture with video "x" gives MEDIA, while a blank
                    // picture and a blank video give OTTO.
                    mList[position].picture.isNullOrBlank().not() -> MEDIA
                    mList[position].video.isNullOrBlank().not() -> MEDIA
                    else -> OTTO
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // ADM and any unexpected code both fall through to the admin layout.
        return when (viewType) {
            OTTO -> {
                ItemViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_chat_otto_msg,
                        parent, false
                    )
                )
            }

            MEDIA -> {
                ItemViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_chat_otto_media_msg,
                        parent, false
                    )
                )
            }

            else -> {
                ItemViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_chat_adm_msg,
                        parent, false
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Every holder created in onCreateViewHolder is an ItemViewHolder, so this branch covers
        // all rows.
        when (viewHolder) {
            is ItemViewHolder -> {
                viewHolder.bind(mList[position])
            }
        }
    }
}
