/*
 * Holds one employee's profile fields, each nullable and mutable after construction.
 */
package br.com.telvazo.otto.data.remote.models

data class GetEmployeeResponse(
    var id: String?,
    var email: String?,
    var picture: String?,
    var name: String?,
    var phone: String?,
    var rating: Double?
)
