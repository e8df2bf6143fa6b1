/*
 * Checks that SignUpStepResponse takes its status from the current item compared with its
 * position, and its type from the title in any letter case.
 */
package br.com.telvazo.otto.ui.signup

import br.com.telvazo.otto.data.remote.models.SignUpStepResponse
import br.com.telvazo.otto.data.remote.models.StepStatus
import br.com.telvazo.otto.data.remote.models.StepType
import org.junit.Assert.assertEquals
import org.junit.Test

class SignUpStepResponseTest {

    @Test
    fun statusFollowsTheCurrentStepAndTypeTheTitleInAnyCase() {
        val step = SignUpStepResponse(3, "Dados pessoais", "")
        // At position 3, current item 2 gives DISABLED, 3 gives IN_PROGRESS and 4 gives COMPLETED.
        assertEquals(listOf(StepStatus.DISABLED, StepStatus.IN_PROGRESS, StepStatus.COMPLETED),
            listOf(2, 3, 4).map { step.setStatusByCurrentItem(it); step.status })
        assertEquals(StepType.PERSONAL_DATA, step.type)
        assertEquals(StepType.WHAT_IS, SignUpStepResponse(1, "O QUE É OTTO?", "").type)
        assertEquals(StepType.NONE, SignUpStepResponse(4, "Documentos ", "").type)
    }
}
