// The start: runs the app the way the phone would. Robolectric stands for the phone: it loads the manifest,
// creates the Application and launches the LAUNCHER activity, with the app's API pointed at the backend
// stand-in; then it prints the screen reached (activity and visible texts) and, where native graphics work,
// saves a PNG screenshot to target/start-screen.png. Run by the README's start command.
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val backend = BackendServer().start()
        System.setProperty("otto.api.root", backend.root)
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            intent = null
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                intent = shadowOf(activity).nextStartedActivity ?: shadowOf(context).nextStartedActivity
                if (intent != null) break
                Thread.sleep(50)
            }
        }
        println("Screen reached: ${activity!!.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val out = File("target/start-screen.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        } else {
            println("No screenshot: native graphics are not available on this machine")
        }
        backend.stop()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(listOf(view.text, view.hint).filter { !it.isNullOrBlank() }.joinToString(" | "))
            .filter { it.isNotEmpty() }
        else -> emptyList()
    }
}
