/*
 * Each type's lowercase title is matched against a step's lowercased title; code is a separate
 * integer per type.
 */
package br.com.telvazo.otto.data.remote.models

enum class StepType(val title: String, val code: Int) {
    NONE("-", 0),
    WHAT_IS("o que é otto?", 100),
    HOW_IT_WORKS("como funciona?", 101),
    PERSONAL_DATA("dados pessoais", 102),
    DOCUMENTS("documentos", 103),
    TERMS("termos de uso", 104),
}
