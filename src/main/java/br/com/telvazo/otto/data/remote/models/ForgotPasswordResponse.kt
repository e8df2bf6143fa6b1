/*
 * Response holding a single email string from the forgot-password call.
 */
package br.com.telvazo.otto.data.remote.models

class ForgotPasswordResponse(val email: String)
