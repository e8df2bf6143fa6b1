/*
 * Shows the notifications list. It gets a NotificationsViewModel from the injector's factory and
 * registers observers after the layout is inflated. It then sends list, error and loading updates
 * to a RecyclerView adapter, a toast and a swipe-refresh layout. The view model starts its own
 * load when it is created, so the activity only observes.
 */
package br.com.telvazo.otto.ui.notifications

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.ChatResponse
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.str
import kotlinx.android.synthetic.main.activity_notifications.*
import org.jetbrains.anko.toast

class NotificationsActivity : BaseActivity() {

    /**
     * Resolved through ViewModelProviders, so the same instance and its already-loaded data
     * survive configuration changes.
     */
    private val viewModel: NotificationsViewModel by lazy {
        ViewModelProviders
                .of(this, AppInjector.getNotificationsViewModelFactory())
                .get(NotificationsViewModel::class.java)
    }

    /**
     * Built on first use, in displayNotifications; by then setContentView has run, so
     * notificationsRv exists.
     */
    private val adapter: NotificationsAdapter by lazy {
        val adapter = NotificationsAdapter(this)

        notificationsRv.setup(adapter)
        ViewCompat.setNestedScrollingEnabled(notificationsRv, false)

        adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notifications)

        setToolbar(getString(R.string.notifications_title), true)

        setObservers()
    }

    private fun setObservers() {
        viewModel.notifications.observe(this, Observer<List<ChatResponse>> {
            displayNotifications(it)
        })

        viewModel.errorMsgEvents.observe(this, Observer<String> {
            displayError(it)
        })

        viewModel.loading.observe(this, Observer<Boolean> {
            displayLoading(it)
        })
    }

    private fun displayNotifications(notifications: List<ChatResponse>) {
        adapter.setItems(notifications)
    }

    private fun displayError(error: String?) {
        toast(error ?: str(R.string.unknown_error))
    }

    /**
     * Pull-to-refresh is enabled only while a load runs; when idle the gesture is switched off.
     */
    private fun displayLoading(loading: Boolean) {
        notificationsSrl.isEnabled = loading
        notificationsSrl.isRefreshing = loading
    }

}
