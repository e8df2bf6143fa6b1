/*
 * The three statuses that setStatusByCurrentItem assigns based on the current position.
 */
package br.com.telvazo.otto.data.remote.models

enum class StepStatus {
    COMPLETED,
    IN_PROGRESS,
    DISABLED
}
