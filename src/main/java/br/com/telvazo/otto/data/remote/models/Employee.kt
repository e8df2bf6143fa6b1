/*
 * Employee profile with contact details, picture and a float rating, all non-null.
 */
package br.com.telvazo.otto.data.remote.models

data class Employee(
    val id: String,
    val email: String,
    val picture: String,
    val name: String,
    val phone: String,
    val rating: Float
)
