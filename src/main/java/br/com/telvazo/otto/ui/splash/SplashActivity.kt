/*
 * Routes the user at start-up to login, sign-up, home, an active service or a pending order
 * solicitation, as decided by SplashViewModel. onCreate sets the layout, starts Crashlytics and
 * subscribes to the view model's six events, each mapped to one navigation or error-toast method.
 * Every destination except the order solicitation finishes this activity. The solicitation is
 * started for a result, and an OK result asks the view model to check status again, which then
 * picks the next screen.
 */
package br.com.telvazo.otto.ui.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.ui.home.createHomeIntent
import br.com.telvazo.otto.ui.login.createLoginIntent
import br.com.telvazo.otto.ui.new_order_request.createOrderSolicitationIntentFromActivity
import br.com.telvazo.otto.ui.service.createServiceIntent
import br.com.telvazo.otto.ui.signup.createSignUpIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.showErrorToast
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import org.jetbrains.anko.intentFor

class SplashActivity : AppCompatActivity() {

    /**
     * Created lazily on first access, which happens in setObservers. The factory supplies the
     * repository, and the provider returns the same instance across configuration changes, so the
     * view model's start-up check is not repeated on rotation.
     */
    private val viewModel: SplashViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getSplashViewModelFactory()).get(SplashViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Fabric.with(this, Crashlytics())
        setObservers()
    }

    private fun openHome() {
        startActivity(createHomeIntent()).also { finish() }
    }

    private fun openLogin() {
        startActivity(createLoginIntent()).also { finish() }
    }

    private fun openSignUp(step: Int) {
        startActivity(createSignUpIntent(step)).also { finish() }
    }

    private fun openServiceDetail(order: Order) {
        startActivity(createServiceIntent(order)).also { finish() }
    }

    /**
     * Unlike the other routes, the splash stays open here so that onActivityResult can receive the
     * outcome under ORDER_SOLICITATION_CODE.
     */
    private fun openOrderSolicitation(orderSolicitation: OrderSolicitation) {
        startActivityForResult(createOrderSolicitationIntentFromActivity(orderSolicitation),
            ORDER_SOLICITATION_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only an OK result for the solicitation request triggers a new status check. A
            // cancelled result leaves the splash on screen with no further navigation.
            resultCode == Activity.RESULT_OK && requestCode == ORDER_SOLICITATION_CODE -> {
                viewModel.notifyOrderSolicitationUpdated()
            }
        }
    }

    private fun displayError(msg: String?) {
        showErrorToast(msg)
    }

    private fun setObservers() {
        with(viewModel) {
            errorMsgListener.observe(this@SplashActivity, Observer {
                displayError(it)
            })
            openHomeListener.observe(this@SplashActivity, Observer {
                openHome()
            })
            openServiceDetailListener.observe(this@SplashActivity, Observer {
                openServiceDetail(it)
            })
            openOrderSolicitationListener.observe(this@SplashActivity, Observer {
                openOrderSolicitation(it)
            })
            openSignUpListener.observe(this@SplashActivity, Observer {
                openSignUp(it)
            })
            openLoginListener.observe(this@SplashActivity, Observer {
                openLogin()
            })
        }
    }

    companion object {
        const val ORDER_SOLICITATION_CODE = 100
    }
}

fun Context.createSplashIntent() =
    intentFor<SplashActivity>()
