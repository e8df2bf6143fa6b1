/*
 * Contract for views that wire ViewModel observers and UI listeners separately.
 */
package br.com.telvazo.otto.ui.base

interface BaseViewMvvm {
    fun setObservers()

    fun setListeners()
}
