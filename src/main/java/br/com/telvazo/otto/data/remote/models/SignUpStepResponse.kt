/*
 * Describes one sign-up step by its position, title and description, derives its display status
 * from the current step's position, and maps its title to a StepType.
 */
package br.com.telvazo.otto.data.remote.models

import java.util.Locale

data class SignUpStepResponse(
    val position: Int,
    val title: String,
    val description: String,
    val isComplete: Boolean = false,
    var status: StepStatus = StepStatus.DISABLED
) {
    /**
     * Compares the current position with this step's own. For example, with position 2, current 1
     * gives DISABLED, 2 gives IN_PROGRESS and 3 gives COMPLETED.
     */
    fun setStatusByCurrentItem(current: Int) {
        status = when {
            current < position -> StepStatus.DISABLED
            current == position -> StepStatus.IN_PROGRESS
            else -> StepStatus.COMPLETED
        }
    }

    /**
     * Recomputed on each read: lowercases the title under the default locale and returns the first
     * StepType whose title matches, or NONE.
     */
    val type: StepType
        get() = run {
            for (type in StepType.values()) {
                if (type.title == this.title.lowercase(Locale.getDefault())) {
                    return@run type
                }
            }

            StepType.NONE
        }
}
