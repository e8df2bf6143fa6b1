/*
 * Shared base for the app's activities: it installs the layout's toolbar as the action bar, turns
 * the up arrow into back navigation and shows long error toasts with fallback text.
 */
package br.com.telvazo.otto.ui.base

import android.content.Context
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import br.com.telvazo.otto.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Nested subclasses report their enclosing class's simple name, and top-level ones report
     * their own.
     */
    protected val TAG = if (this::class.java.enclosingClass != null) {
        this::class.java.enclosingClass.simpleName
    } else {
        this::class.java.simpleName
    }

    fun getContext(): Context {
        return this
    }

    fun displayErrorToast(message: String?) {
        Toast.makeText(this, message ?: getString(R.string.placeholder_error_label), Toast.LENGTH_LONG).show()
    }

    fun setToolbar(title: String, displayHomeAsUpEnabled: Boolean) {
        setToolbar(title)

        supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled)
    }

    fun setToolbar(title: String) {
        // Needs a Toolbar with id toolbar in the current layout, so call this after
        // setContentView.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitle(title)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
