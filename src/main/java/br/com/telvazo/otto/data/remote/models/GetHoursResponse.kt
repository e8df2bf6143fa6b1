/*
 * Wraps an integer array so that response equality depends on the array's contents.
 */
package br.com.telvazo.otto.data.remote.models

data class GetHoursResponse(
    val hours: Array<Int>
) {
    /**
     * Arrays compare by reference by default, so this compares elements in order instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GetHoursResponse

        if (!hours.contentEquals(other.hours)) return false

        return true
    }

    /**
     * A content-based hash keeps this consistent with the content-based equals above.
     */
    override fun hashCode(): Int {
        return hours.contentHashCode()
    }
}
