/*
 * Shows one incoming order request passed in the launching intent, lets the user reject it or
 * accept it and then pick an hour, and ends it when its time limit runs out. Button presses and
 * the countdown call into the view model, which answers through LiveData this screen observes to
 * show toasts, the loading state, the hour list and the dialog, or to finish. Any failure during
 * setup in onCreate swaps in an error screen whose only action is closing.
 */
package br.com.telvazo.otto.ui.new_order_request

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.CustomLinearLayoutManager
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showToast
import br.com.telvazo.otto.utils.extensions.str
import kotlinx.android.synthetic.main.activity_order_solicitation.*
import kotlinx.android.synthetic.main.dialog_working_periods.view.*

class OrderSolicitationActivity : AppCompatActivity() {

    internal val viewModel: OrderSolicitationViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getOrderSolicitationViewModelFactory())
                .get(OrderSolicitationViewModel::class.java)
    }

    private val timeAdapter: HourAdapter by lazy {
        HourAdapter {
            viewModel.onTimeSelected(it)
        }
    }

    private lateinit var solicitation: OrderSolicitation
    private var dialog: AlertDialog? = null

    private var limitTime: Int = 0
    private var countdown: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Throws if the extra is missing, is not an OrderSolicitation, or has no expiration;
            // the catch below turns each of these into the error screen.
            solicitation = checkNotNull(intent.extras?.getSerializable(SOLICITATION_KEY)) as OrderSolicitation
            limitTime = checkNotNull(solicitation.expiration)


            // Must come before setCountdown and setListeners, which reach views from this layout.
            setContentView(R.layout.activity_order_solicitation)
            setCountdown()
            setObservers()
            setListeners()

            viewModel.solicitation = solicitation

            fillOrderFields(solicitation)

            viewModel.getHours()
            createSelectHourDialog()
        } catch (e: Exception) {
            setContentView(R.layout.activity_order_solicitation_error)
            findViewById<Button>(R.id.closeBtn).setOnClickListener {
                finish()
            }
        }
    }

    private fun setObservers() {
        // The emitted value is ignored; any emission shows the fixed rejection text.
        viewModel.isOrderRejected.observe(this, {
            showMessage(str(R.string.order_solicitation_rejected_message))
        })
        viewModel.isErrorWhenReject.observe(this, {
            showMessage(it)
        })
        viewModel.showHourDialog.observe(this, {
            dialog?.show()
        })
        viewModel.isErrorWhenAccept.observe(this, {
            showMessage(it)
        })
        viewModel.isLoading.observe(this, {
            showLoading(it)
        })
        // Dismisses the hour dialog first so a showing dialog is not left attached to a finished
        // activity.
        viewModel.closeActivity.observe(this, {
            dialog?.dismiss()
            finish()
        })
        viewModel.times.observe(this, {
            // Each new list replaces the adapter's, which rebinds every row in the dialog.
            timeAdapter.hours = it
        })
        viewModel.noHourSelected.observe(this, {
            showMessage(getString(R.string.order_solicitation_no_hour_selected))
        })
    }

    private fun createSelectHourDialog() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_working_periods, findViewById<FrameLayout>(R.id.root))

        view.findViewById<RecyclerView>(R.id.hoursRv).setup(timeAdapter, CustomLinearLayoutManager(builder.context, RecyclerView.HORIZONTAL, false))

        // Sets RESULT_OK, the same code rejectOrder sets, so the caller can't tell acceptance from
        // rejection by result code.
        view.finishBtn.setOnClickListener {
            setResult(Activity.RESULT_OK)
            viewModel.finishAcceptance()
        }

        builder.setView(view)
        // Back presses and outside taps can't close the dialog, leaving the finish button as the
        // way forward.
        builder.setCancelable(false)

        dialog = builder.create()
    }

    private fun setListeners() {
        rejectBtn.setOnClickListener {
            rejectOrder()
        }
        acceptBtn.setOnClickListener {
            viewModel.acceptOrder()
        }
    }

    private fun fillOrderFields(solicitation: OrderSolicitation) {
        itemAppointmentMonthTv.text = solicitation.getMonth()
        itemAppointmentDayTv.text = solicitation.getDay()
        itemAppointmentsTv.text = solicitation.getServicesNames()
        itemAppointmentClientTv.text = solicitation.client_name
        itemAppointmentHourTv.text = solicitation.getHourDesc()
        itemAppointmentAddressTv.text = solicitation.getAddressTitle()
    }

    private fun rejectOrder() {
        setResult(Activity.RESULT_OK)
        viewModel.rejectOrder()
    }

    private fun showMessage(message: String) = showToast(message)

    // While loading, the spinner shows and the request layout is hidden, and the reverse
    // afterwards.
    private fun showLoading(isLoading: Boolean) {
        loadingPb.setVisible(isLoading)
        modalLayout.setVisible(!isLoading, true)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // region Countdown logic

    /**
     * Set the max time available to see this order in minutes
     */
    private fun setCountdown() {
        // Treats expiration as seconds and drops leftover seconds: 150 gives 150 / 60 = 2 minutes,
        // or 120000 ms; anything under 60 gives a zero-length countdown.
        startCountdown(minutesToMillis((limitTime / secondsPerMinute).toInt()))
    }

    /**
     * Start a count down in a certain value in milliseconds and update its progress text view and progress bar
     */
    private fun startCountdown(initialTimer: Long) {
        // The bar's scale is the starting milliseconds, so progress set from the remaining time
        // drains it toward empty.
        countdownProgressPb.max = initialTimer.toInt()
        updateRemainingMinutes(initialTimer)
        // Ticks every 10 seconds; when it ends the view model is told the time ran out.
        countdown = object : CountDownTimer(initialTimer, 10000L) {
            override fun onFinish() {
                viewModel.timeExpired()
            }

            override fun onTick(millisUntilFinished: Long) {
                updateRemainingMinutes(millisUntilFinished)
            }
        }.start()
    }

    /**
     * Update Countdown progress text view and progress bar
     */
    private fun updateRemainingMinutes(remainingMillis: Long) {
        // Whole minutes left plus one, so 90000 ms shows 1 + 1 = 2 and the figure reaches 1 only
        // in the last minute.
        countdownTv.text = String.format(str(R.string.order_solicitation_remaining_time), millisToMinutes(remainingMillis) + 1)
        countdownProgressPb.progress = remainingMillis.toInt()
    }

    /**
     * Convert milliseconds to minute
     */
    private fun millisToMinutes(time: Long) = (time / millisPerSecond / secondsPerMinute).toInt()

    /**
     * Convert minutes to milliseconds
     */
    private fun minutesToMillis(time: Int) = time * millisPerSecond * secondsPerMinute

    override fun onDestroy() {
        // A finished or recreated screen stops its countdown; a new one starts its own.
        countdown?.cancel()
        super.onDestroy()
    }

    // endregion Countdown logic


    companion object {
        const val millisPerSecond: Long = 1000
        const val secondsPerMinute: Long = 60
        const val logTag = "Order Error"
        const val SOLICITATION_KEY = "ORDER_ID_KEY"
    }
}
