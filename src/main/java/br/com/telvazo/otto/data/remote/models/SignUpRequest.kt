/*
 * Holds the sign-up fields, none nullable; as a plain class rather than a data class, instances
 * compare by identity.
 */
package br.com.telvazo.otto.data.remote.models

class SignUpRequest(
     val name: String,
     val cpf: String,
     val phone: String,
     val email: String,
     val cnpj: String,
     val password: String,
     val confirm_password: String
 )
