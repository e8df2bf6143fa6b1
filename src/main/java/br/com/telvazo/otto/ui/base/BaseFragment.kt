/*
 * Fragment base that forwards toast and soft-keyboard calls to the host activity's extensions, and
 * each call does nothing while the fragment has no activity.
 */
package br.com.telvazo.otto.ui.base

import androidx.fragment.app.Fragment

import br.com.telvazo.otto.utils.extensions.hideKeyboard
import br.com.telvazo.otto.utils.extensions.showKeyboard
import br.com.telvazo.otto.utils.extensions.showToast

abstract class BaseFragment : Fragment() {

    fun showToast(string: String) {
        activity?.showToast(string)
    }

    fun hideSoftKeyboard() {
        activity?.hideKeyboard()
    }

    fun showSoftKeyBoard() {
        activity?.showKeyboard()
    }
}
