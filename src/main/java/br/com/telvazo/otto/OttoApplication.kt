package br.com.telvazo.otto

import android.app.Application
import android.content.Intent
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.remote.UserUnauthorizedBus
import br.com.telvazo.otto.ui.login.createLoginIntent

class OttoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        PreferencesHelper.init(this)
        // A 401 from any call (UnauthorisedInterceptor) forgets the dead session, as logout does, and sends
        // the user to the login screen.
        UserUnauthorizedBus.events.subscribe {
            PreferencesHelper.getInstance().clearSharedPref()
            startActivity(createLoginIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
