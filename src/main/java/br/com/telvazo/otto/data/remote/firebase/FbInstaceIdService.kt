package br.com.telvazo.otto.data.remote.firebase

import android.util.Log
import br.com.telvazo.otto.data.remote.datasources.FirebaseDataSource
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

/**
 * Only the nested class below overrides onTokenRefresh; this outer class adds nothing to the base
 * service.
 */
class FbInstaceIdService : FirebaseInstanceIdService() {

    class FbInstanceIdService() : FirebaseInstanceIdService(){

        override fun onTokenRefresh() {
            // Get updated InstanceID token.
            val refreshedToken = FirebaseInstanceId.getInstance().token
            // If the token is null this throws, and registerToken below is not reached.
            Log.d("BOTI", "Refreshed token: " + refreshedToken!!)

            // If you want to send messages to this application instance or
            // manage this apps subscriptions on the server side, send the
            // Instance ID token to your app server.
            FirebaseDataSource.registerToken()
        }
    }
}
