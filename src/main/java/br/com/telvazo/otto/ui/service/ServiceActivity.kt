/*
 * Shows one service order: client details, a fixed map of the client's location, check-in,
 * observations with pictures, extra services, and finishing or reporting a problem. The launch
 * extras are handed to ServiceViewModel, which holds the order state; the activity observes its
 * events to redraw views or open other screens, and forwards clicks back to it. Observation and
 * extra-service screens return extras that go back through setOrder, and accepting the end terms
 * calls onTermsAccepted. On back, the current order is returned to the caller as the result.
 */
package br.com.telvazo.otto.ui.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.common.createAcceptTermsIntent
import br.com.telvazo.otto.ui.historic.createHistoryIntent
import br.com.telvazo.otto.ui.service.extraservice.createExtraServiceActivityIntent
import br.com.telvazo.otto.ui.service.obspicture.PictureAdapter
import br.com.telvazo.otto.ui.service.obspicture.createObsActivityIntent
import br.com.telvazo.otto.ui.service.problems.showProblemDialog
import br.com.telvazo.otto.ui.signature.SignatureDialog
import br.com.telvazo.otto.ui.signature.name.createSignatureNameIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.OttoBaseDialog
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.activity_service.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The literal keys equal ORDER_KEY and SHOW_CHECK_IN_KEY below, and onCreate hands the whole
 * extras bundle to viewModel.setOrder, so they must stay in sync.
 */
fun Context.createServiceIntent(order: Order, showCheckIn: Boolean = true): Intent = AnkoInternals.createIntent(
    this, ServiceActivity::class.java, arrayOf("orderKey" to order, "showCheckInKey" to showCheckIn))

class ServiceActivity : BaseActivity(), OnMapReadyCallback {

    // Created on first access with the injected factory; ViewModelProviders scopes it to this
    // activity, so it outlives configuration changes.
    private val viewModel: ServiceViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getServiceViewModelFactory())
            .get(ServiceViewModel::class.java)
    }

    // Lazy, so the RecyclerView gets its horizontal layout on the first bindOrder that has
    // pictures, after setContentView has inflated serviceObsPicRv.
    private val adapter: PictureAdapter by lazy {
        PictureAdapter(type = PictureAdapter.PictureAdapterTye.THUMB).also {
            serviceObsPicRv.setup(it, LinearLayoutManager(this, RecyclerView.HORIZONTAL,
                false))
        }
    }

    // The three codes tell results apart in onActivityResult; the other constants name bundle
    // extras, and ORDER_KEY also carries the result set in onBackPressed.
    companion object {
        const val ORDER_KEY = "orderKey"
        const val ORDER_ID_KEY = "orderIdKey"
        const val SHOW_CHECK_IN_KEY = "showCheckInKey"
        const val OBSERVATION_KEY = "observationKey"
        const val PICTURES_KEY = "picturesKey"
        const val SELECTED_EXTRA_SERVICES_KEY = "selectedExtraServicesKey"
        const val ADD_OBSERVATION_CODE = 111
        const val ADD_EXTRA_SERVICE_CODE = 222
        const val ACCEPT_END_TERMS_CODE = 333
    }

    // Assigned in onMapReady and used only there.
    private lateinit var mMap: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        setToolbar(getString(R.string.service_toolbar), true)
        // The order reaches the view model before observers and listeners are attached; setUpMap
        // comes last, and its callback reads the client position from the view model.
        viewModel.setOrder(intent?.extras)
        setObservers()
        setListeners()
        setUpMap()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.service_toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Only the instructions item is handled here; every item still falls through to the base
        // implementation.
        if (item?.itemId == R.id.actionStartInstructions) {
            openStartInstructions()
        }

        return super.onOptionsItemSelected(item)
    }

    // The cast requires the serviceMap fragment in the layout to be a SupportMapFragment;
    // getMapAsync later calls onMapReady on this activity.
    private fun setUpMap() {
        (supportFragmentManager.findFragmentById(R.id.serviceMap) as SupportMapFragment)
            .getMapAsync(this)
    }

    private fun setObservers() {

        viewModel.showCheckInButton.observe(this, Observer {
            showCheckInButton(it)
        })

        viewModel.onMapClickEvent.observe(this, Observer {
            startActivitySlideTransition(it)
        })

        // bindOrder may itself set isCheckedIn to true when the order already has a start time,
        // which then runs enableFields through the observer below.
        viewModel.order.observe(this, Observer { order ->
            order?.let { bindOrder(viewModel, it) }
        })

        viewModel.isCheckedIn.observe(this, Observer {
            it?.let { isCheckedIn ->
                enableFields(isCheckedIn)
            }
        })

        viewModel.isLoading.observe(this, Observer { isLoading ->
            isLoading?.let { showLoading(it) }
        })

        viewModel.onAddObservationEvent.observe(this, Observer {
            openAddObservation(it)
        })

        viewModel.onAddExtraEvent.observe(this, Observer {
            openExtraService(it)
        })

        viewModel.errorMessage.observe(this, Observer {
            showErrorToast(it)
        })

        viewModel.onHaveAProblemEvent.observe(this, Observer {
            supportFragmentManager.showProblemDialog()
        })

        viewModel.onTermsAcceptedEvent.observe(this, Observer {
            openSignatureName(it)
        })

        viewModel.onFinishOrderNotDoneEvent.observe(this, Observer {
            showHistoryDialog()
        })

        // A non-null value is the end-terms text to accept; null skips the terms and asks instead
        // whether the service was done.
        viewModel.onFinishEvent.observe(this, Observer {
            if (it != null) {
                openEndTerms(it)
            } else {
                showServiceDoneDialog()
            }
        })

        viewModel.onIncompleteEvent.observe(this, Observer {
            displayIncompleteDialog()
        })
    }

    private fun showCheckInButton(visible: Boolean) {
        serviceCheckInBtn.setVisible(visible)
    }

    // Fills the screen from an Order and the view model's picture lists; the start-time,
    // extra-service and observation toggles are checked only when their content is present or
    // non-empty.
    internal fun bindOrder(
        model: ServiceViewModel,
        order: Order
    ) {

        // A present start_time marks the order as already checked in, so isCheckedIn is set here
        // rather than waiting for doCheckIn.
        order.start_time?.let {
            serviceStartTimeEt.setText(it)
            serviceStartTimeTb.isChecked = true
            model.isCheckedIn.value = true
        } ?: run {
            serviceStartTimeTb.isChecked = false
        }

        serviceClientTv.text = order.client_name
        serviceAddressTv.text = order.addressTitle
        // The title comes from the first service item only; a null or empty service_items list
        // leaves the title null.
        serviceTitleTv.text = order.service_items?.firstOrNull()?.service?.name
        serviceOrderTv.text = getString(R.string.service_order, order.order_number)
        serviceObsPicTv.text = order.observation
        serviceExtraTv.text = order.extraServices
        serviceExtraTb.isChecked = order.extraServices.isNotEmpty()
        // A null list leaves the adapter and the observation toggle as an earlier bind left them.
        model.getVisiblePictures()?.let {
            adapter.pictures = it
            serviceObsPicTb.isChecked = it.isNotEmpty()
        }

        // A non-null count of hidden pictures shows the more-pictures button with that count; null
        // hides it.
        model.getNotVisiblePics()?.let {
            serviceAddObsPicMoreBtn.text = getString(R.string.service_more_pictures, it)
            serviceAddObsPicMoreBtn.visibility = View.VISIBLE
        } ?: run {
            serviceAddObsPicMoreBtn.visibility = View.GONE
        }
    }

    private fun openAddObservation(bundle: Bundle) {
        startActivitySlideTransition(
            createObsActivityIntent(
                bundle
            ), ADD_OBSERVATION_CODE
        )
    }

    private fun openExtraService(bundle: Bundle) {
        startActivitySlideTransition(
            createExtraServiceActivityIntent(
                bundle
            ), ADD_EXTRA_SERVICE_CODE
        )
    }

    // Started without a request code, so this screen's result never reaches onActivityResult.
    private fun openSignatureName(bundle: Bundle) {
        startActivitySlideTransition(
            createSignatureNameIntent(
                bundle
            )
        )
    }

    private fun showHistoryDialog() {
        // After the dialog's action the history screen opens and this activity finishes, so
        // onBackPressed does not run and no order result is set on this path.
        SignatureDialog(this, {
            openHistory()
            finish()
        }).show()
    }

    private fun displayIncompleteDialog() {
        alert(getString(R.string.incomplete_service_info), getString(R.string.warning)) {
            positiveButton(android.R.string.ok) { }
        }.show()
    }

    private fun openEndTerms(terms: String) {
        startActivitySlideTransition(
            createAcceptTermsIntent(
                getString(R.string.finish_order_title),
                terms,
                true
            ),
            ACCEPT_END_TERMS_CODE
        )
    }

    // An empty text is passed when no order is loaded or it has no start instructions; without a
    // request code, accepting these terms produces no callback here.
    private fun openStartInstructions() {
        startActivitySlideTransition(
                createAcceptTermsIntent(
                        getString(R.string.start_instructions_title),
                        viewModel.order.value?.startInstructions
                            ?: "",
                        false
                )
        )
    }

    // The first callback clears isServiceDone and finishes the order as not done; the second sets
    // isServiceDone and runs onFinishClicked again.
    private fun showServiceDoneDialog() {
        OttoBaseDialog(
            this,
            getString(R.string.have_problem_been_solved_content),
            getString(R.string.denied_dialog_no),
            getString(R.string.confirm_dialog_yes),
            {
                viewModel.isServiceDone = false
                viewModel.finishOrderNotDone()
            },
            {
                viewModel.isServiceDone = true
                viewModel.onFinishClicked()
            }
        ).show()
    }

    private fun showLoading(loading: Boolean) {
        serviceCheckInBtn.setLoading(loading)
    }

    // The toggles are only activated, not checked, here; the click listeners in setListeners test
    // isActivated, so this flag is what lets the observation and extra-service screens open.
    private fun enableFields(enabled: Boolean) {
        serviceStartTimeTitleTv.isEnabled = enabled
        serviceStartTimeTb.isActivated = enabled
        serviceObsPicTitleTv.isEnabled = enabled
        serviceObsPicTb.isActivated = enabled
        serviceObsPicContainer.isClickable = enabled
        serviceAddObsPicIv.isEnabled = enabled
        serviceAddObsPicIv.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        serviceExtraTitleTv.isEnabled = enabled
        serviceExtraTb.isActivated = enabled
        serviceExtraContainer.isClickable = enabled
        serviceAddExtraIv.isEnabled = enabled
        serviceAddExtraIv.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        // Check-in and the options row swap: once enabled, the check-in button is gone and
        // serviceOptions shows, and the reverse before check-in.
        serviceCheckInBtn.visibility = if (enabled) View.GONE else View.VISIBLE
        serviceOptions.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    private fun setListeners() {
        serviceCheckInBtn.setOnClickListener {
            viewModel.doCheckIn()
        }

        // The icon and its whole container open the same screen, each only after check-in has
        // activated the toggle.
        serviceAddObsPicIv.setOnClickListener {
            if (serviceObsPicTb.isActivated) {
                viewModel.onAddObservationClicked()
            }
        }

        serviceAddExtraIv.setOnClickListener {
            if (serviceExtraTb.isActivated) {
                viewModel.onAddExtraClicked()
            }
        }

        serviceObsPicContainer.setOnClickListener {
            if (serviceObsPicTb.isActivated) {
                viewModel.onAddObservationClicked()
            }
        }

        serviceExtraContainer.setOnClickListener {
            if (serviceExtraTb.isActivated) {
                viewModel.onAddExtraClicked()
            }
        }

        serviceFinishBtn.setOnClickListener {
            viewModel.onFinishClicked()
        }

        serviceProblemBtn.setOnClickListener {
            viewModel.onHaveAProblemClicked()
        }
    }

    // All gestures are off so the map stays a fixed preview centred on the client at zoom 15; a
    // tap is passed to viewModel.onMapClick with the package manager instead of moving the map.
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.uiSettings.setAllGesturesEnabled(false)
        mMap.addMarker(MarkerOptions().position(viewModel.getClientLatLng()))
        mMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                viewModel.getClientLatLng(), 15.0f
            )
        )
        mMap.setOnMapClickListener {
            viewModel.onMapClick(packageManager)
        }
    }

    // Results other than RESULT_OK, such as a cancelled child screen, are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ADD_OBSERVATION_CODE -> {
                    // The returned extras go through setOrder just as the launch extras did in
                    // onCreate.
                    viewModel.setOrder(data?.extras)

                }
                ADD_EXTRA_SERVICE_CODE -> {
                    viewModel.setOrder(data?.extras)
                }
                ACCEPT_END_TERMS_CODE -> {
                    viewModel.onTermsAccepted()
                }
            }
        }
    }

    // The result is set before super.onBackPressed finishes the activity, so the caller receives
    // the possibly updated order under ORDER_KEY.
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent().putExtra(ORDER_KEY, viewModel.order.value))
        super.onBackPressed()
    }

    private fun openHistory() {
        startActivitySlideTransition(createHistoryIntent())
    }
}
