// Stand-in for io.fotoapparat.result.PendingResult (Fotoapparat 2.x): a result computed on a background
// thread and handed to whenAvailable's callback on the main thread (null when computing it failed).
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class PendingResult<T> internal constructor(private val compute: () -> T) {

    fun whenAvailable(callback: (T?) -> Unit) {
        EXECUTOR.execute {
            val result = try {
                compute()
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { callback(result) }
        }
    }

    private companion object {
        val EXECUTOR = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "fotoapparat-result").apply { isDaemon = true }
        }
    }
}
