// Stand-in for com.google.firebase.iid.FirebaseInstanceId: one generated instance id and token per process,
// kept in memory; instanceId is a task (play-services-tasks) that has already succeeded with them.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val id: String = UUID.randomUUID().toString().replace("-", "").take(11)

    val token: String? = "$id:standin-" + UUID.randomUUID().toString().replace("-", "")

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(id, token!!))

    companion object {
        private val INSTANCE by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = INSTANCE
    }
}
