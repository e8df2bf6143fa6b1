// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, whose backend no longer exists): with() only
// keeps the kits it is given.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val kits: List<Kit>) {

    companion object {
        @Volatile
        private var singleton: Fabric? = null

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun with(context: Context, vararg kits: Kit): Fabric =
            Fabric(kits.toList()).also { singleton = it }
    }
}
