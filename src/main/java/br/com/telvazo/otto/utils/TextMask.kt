package br.com.telvazo.otto.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Input masks for EditTexts: every '#' of the mask is a digit slot, any other character is copied
 * as it is. Use it as editText.addTextChangedListener(TextMask.insert("(##) # ####-####", editText)).
 */
object TextMask {

    const val DIGIT_SLOT = '#'

    /**
     * Returns a watcher that keeps the text of editText formatted with mask: whatever is typed or
     * set, only its digits are kept, at most one per slot. A mask character is written only when a
     * digit follows it, so deleting works through the separators.
     */
    fun insert(mask: String, editText: EditText): TextWatcher = object : TextWatcher {

        private var isUpdating = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (isUpdating || s == null) return

            val formatted = format(mask, s.toString())
            if (formatted != s.toString()) {
                isUpdating = true
                s.replace(0, s.length, formatted)
                editText.setSelection(s.length)
                isUpdating = false
            }
        }
    }

    private fun format(mask: String, text: String): String {
        val digits = text.filter { it.isDigit() }
        val result = StringBuilder()
        var digitIndex = 0
        for (maskChar in mask) {
            if (digitIndex >= digits.length) break
            if (maskChar == DIGIT_SLOT) {
                result.append(digits[digitIndex++])
            } else {
                result.append(maskChar)
            }
        }
        return result.toString()
    }
}
