/*
 * Shows a dialog offering morning, afternoon and whole-day choices for blocking or unblocking one
 * date described by a BlockDateModel. onCreate inflates the layout, fills in the period buttons
 * and shows or hides them from the date's status string, then wires the clicks. A period button
 * reports its BlockPeriodModel and then dismisses the dialog. Every dismissal reports onDismissed,
 * so a choice reaches the listener as onPeriodSelected followed by onDismissed.
 */
package br.com.telvazo.otto.ui.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.local.model.BlockDateModel
import br.com.telvazo.otto.data.local.model.BlockPeriodModel
import br.com.telvazo.otto.ui.base.BaseDialog
import br.com.telvazo.otto.ui.widget.CompatDrawableTextView
import br.com.telvazo.otto.utils.extensions.setHtmlText
import br.com.telvazo.otto.utils.extensions.setVisible

class BlockDateDialog(
    context: Context,
    private val blockDateModel: BlockDateModel,
    private val listener: WorkingPeriodClickListener
) : BaseDialog(context) {

    interface WorkingPeriodClickListener {
        fun onDismissed()
        fun onPeriodSelected(period: BlockPeriodModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_block_day)
        // Applied after setContentView so the window spans the full width and wraps the height of
        // its content.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        setViews()
        setListeners()
        // Covers the dismiss() that every button calls, as well as back presses and outside
        // touches.
        setOnDismissListener { listener.onDismissed() }
    }

    private fun setViews() {
        // The same isUnblocked flag decides below which status character shows each period button.
        findViewById<TextView>(R.id.modalBlockTitleTv).text = context.getString(
                if (blockDateModel.orderDate.isUnblocked) {
                    R.string.modal_block_day_title
                } else {
                    R.string.modal_unblock_day_title
                }
        )

        findViewById<CompatDrawableTextView>(R.id.modalBlockMorningBtn)
                .setHtmlText(context.getString(
                        R.string.modal_block_morning_date,
                        blockDateModel.options.morning.begin,
                        blockDateModel.options.morning.end
                ))

        findViewById<CompatDrawableTextView>(R.id.modalBlockAfternoonBtn)
                .setHtmlText(context.getString(
                        R.string.modal_block_afternoon_date,
                        blockDateModel.options.afternoon.begin,
                        blockDateModel.options.afternoon.end
                ))

        findViewById<CompatDrawableTextView>(R.id.modalBlockDayBtn)
                .setHtmlText(context.getString(
                        R.string.modal_block_day_date,
                        blockDateModel.options.day.begin,
                        blockDateModel.options.day.end
                ))
        // Hidden whenever the status contains "1" anywhere, in both modes; for example, an
        // unblocked "01" hides it while the morning button still shows.
        findViewById<CompatDrawableTextView>(R.id.modalBlockDayBtn)
                .setVisible(!blockDateModel.orderDate.status.contains("1"))

        // The status starts with the morning's state and ends with the afternoon's
        if (blockDateModel.orderDate.isUnblocked) {
            // Unblocked mode shows a period only for "0": "00" shows both and "02" only the
            // morning. A one-character "0" both starts and ends with it, so it shows both.
            findViewById<CompatDrawableTextView>(R.id.modalBlockMorningBtn)
                .setVisible(blockDateModel.orderDate.status.startsWith("0"))

            findViewById<CompatDrawableTextView>(R.id.modalBlockAfternoonBtn)
                .setVisible(blockDateModel.orderDate.status.endsWith("0"))
        } else {
            // Blocked mode tests for "2" instead: "20" shows only the morning and "22" shows both.
            findViewById<CompatDrawableTextView>(R.id.modalBlockMorningBtn)
                .setVisible(blockDateModel.orderDate.status.startsWith("2"))

            findViewById<CompatDrawableTextView>(R.id.modalBlockAfternoonBtn)
                .setVisible(blockDateModel.orderDate.status.endsWith("2"))
        }

    }

    private fun setListeners() {
        // Cancel and close only dismiss, so the listener hears onDismissed without any
        // onPeriodSelected.
        findViewById<CompatDrawableTextView>(R.id.modalBlockCancelBtn).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.modalBlockCloseBtn).setOnClickListener { dismiss() }
        findViewById<CompatDrawableTextView>(R.id.modalBlockMorningBtn).setOnClickListener {
            // Reported before dismiss(), here and in the two buttons below, so onPeriodSelected
            // always comes before onDismissed.
            listener.onPeriodSelected(BlockPeriodModel.MORNING)
            dismiss()
        }
        findViewById<CompatDrawableTextView>(R.id.modalBlockAfternoonBtn).setOnClickListener {
            listener.onPeriodSelected(BlockPeriodModel.AFTERNOON)
            dismiss()
        }
        findViewById<CompatDrawableTextView>(R.id.modalBlockDayBtn).setOnClickListener {
            listener.onPeriodSelected(BlockPeriodModel.ALL_DAY)
            dismiss()
        }
    }
}
