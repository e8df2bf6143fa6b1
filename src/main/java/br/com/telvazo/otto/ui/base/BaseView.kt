package br.com.telvazo.otto.ui.base

/**
 * MVP view driven by a presenter of type P. It declares no members of its own: each contract's
 * View lists what its presenter calls.
 */
interface BaseView<P>
