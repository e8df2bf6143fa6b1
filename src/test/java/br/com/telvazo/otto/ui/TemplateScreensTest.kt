/*
 * Opens the app's template screens against TestBackend, reset before each test, and checks what
 * each one shows. SimpleListActivity lists the server's posts. LoadingActivity shows the first
 * post's title, or toasts the no-connection message while the server is stopped. WebViewActivity
 * sets its title and loads the given URL. ExpandedPictureActivity loads a server picture and
 * finishes when its button is clicked.
 */
package br.com.telvazo.otto.ui

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.common.ExpandedPictureActivity
import br.com.telvazo.otto.ui.common.createExpandedPictureIntent
import br.com.telvazo.otto.ui.common.createWebViewIntent
import br.com.telvazo.otto.ui.common.WebViewActivity
import br.com.telvazo.otto.ui.loadingactivity.LoadingActivity
import br.com.telvazo.otto.ui.loadingactivity.createLoadingActivityIntent
import br.com.telvazo.otto.ui.simplelist.SimpleListActivity
import br.com.telvazo.otto.ui.simplelist.createSimpleListIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TemplateScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.fresh()
    }

    @Test
    fun postsListShowsThePostsOfTheServer() {
        val activity = Robolectric.buildActivity(SimpleListActivity::class.java, app.createSimpleListIntent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // The wait ends only when the row count equals the server's post count. The list is then
        // measured and laid out by hand, since no window lays it out.
        idleUntil("posts") { (list.adapter?.itemCount ?: 0) == TestBackend.server.state.posts.size }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(TestBackend.server.state.posts[0].body, row.findViewById<TextView>(R.id.itemListContenTv).text.toString())
    }

    @Test
    fun loadingScreenShowsTheFirstPost() {
        // Only create() is run here. The spinner is expected to be visible right away, before
        // idleUntil lets the post's answer be handled.
        val activity = Robolectric.buildActivity(LoadingActivity::class.java, app.createLoadingActivityIntent()).create().get()
        val spinner = activity.findViewById<View>(R.id.loadingPb)
        assertEquals(View.VISIBLE, spinner.visibility)
        val title = activity.findViewById<TextView>(R.id.loadingItemTitleTv)
        idleUntil("first post") { title.text.isNotEmpty() }
        assertEquals(TestBackend.server.state.posts[0].title, title.text.toString())
        // Once the title is filled in, the spinner is hidden.
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun loadingScreenToastsTheErrorWhenTheServerIsDown() {
        // down stops the server for the block and starts it again on the same port afterwards,
        // even if an assertion fails, so later tests can still reach it.
        TestBackend.down {
            val activity = Robolectric.buildActivity(LoadingActivity::class.java, app.createLoadingActivityIntent()).setup().get()
            // Chat screens of earlier tests keep polling and toast their own error once the server is
            // down, so the network error toast is looked for among all toasts, not only the latest.
            idleUntil("network error toast") {
                ShadowToast.showedToast(TestBackend.NO_CONNECTION)
            }
            // After the failed call the spinner is hidden and no title is shown.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingPb).visibility)
            assertEquals("", activity.findViewById<TextView>(R.id.loadingItemTitleTv).text.toString())
        }
    }

    @Test
    fun webViewScreenShowsTitleAndPage() {
        val url = TestBackend.server.root + "jsonplaceholder/posts"
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, app.createWebViewIntent("Termos", url)).setup().get()
        assertEquals("Termos", activity.supportActionBar!!.title)
        // The shadow records the URL passed to the WebView, so the check needs no page fetch.
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun expandedPictureLoadsAndClosesOnItsButton() {
        val controller = Robolectric.buildActivity(ExpandedPictureActivity::class.java,
            app.createExpandedPictureIntent(TestBackend.server.root + "files/photo_1.png")).setup()
        val activity: AppCompatActivity = controller.get()
        val picture = activity.findViewById<ImageView>(R.id.pictureIv)
        // The picture comes from the server's files path and arrives later, so the test waits for
        // a drawable before clicking.
        idleUntil("picture") { picture.drawable != null }
        activity.findViewById<View>(R.id.pictureDetailBtn).performClick()
        assertTrue(activity.isFinishing)
    }
}
