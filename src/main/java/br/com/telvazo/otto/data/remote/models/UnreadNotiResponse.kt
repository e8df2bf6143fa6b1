/*
 * Wraps a single integer count in total, with no range checks.
 */
package br.com.telvazo.otto.data.remote.models

data class UnreadNotiResponse(val total: Int)
