// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (deprecated Firebase API): an
// android.app.Service whose subclasses override onTokenRefresh; starting the service calls it once.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onTokenRefresh()
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
