/*
 * Immutable personal-data form values, all strings, password confirmation included.
 */
package br.com.telvazo.otto.data.local.model

data class PersonalDataModel(
    val name: String,
    val cpf: String,
    val phone: String,
    val email: String,
    val cnpj: String,
    val password: String,
    val confirmPassword: String
)
