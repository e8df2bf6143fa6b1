/*
 * Pairs a service id with a quantity; quantity is var, so mutable.
 */
package br.com.telvazo.otto.data.remote.models

data class ExtraService(val service_id: String, var quantity: Int)
