package br.com.telvazo.otto.utils.validations

/**
 * CPF (Brazilian individual taxpayer number) check.
 */
object IsCpf {

    /**
     * True for 11 digits (no mask) whose two check digits match, except the eleven-equal-digits
     * numbers ("00000000000", "11111111111"...), which pass the arithmetic but are not valid CPFs.
     */
    @JvmStatic
    fun isValid(cpf: String): Boolean {
        if (cpf.length != 11 || !cpf.all { it.isDigit() }) return false
        if (cpf.all { it == cpf[0] }) return false

        val digits = cpf.map { it - '0' }
        return checkDigit(digits, 9) == digits[9] && checkDigit(digits, 10) == digits[10]
    }

    /**
     * Check digit over the first count digits, weighted count+1 down to 2 (mod 11 rule).
     */
    private fun checkDigit(digits: List<Int>, count: Int): Int {
        var sum = 0
        for (i in 0 until count) {
            sum += digits[i] * (count + 1 - i)
        }
        val rest = (sum * 10) % 11
        return if (rest == 10) 0 else rest
    }
}
