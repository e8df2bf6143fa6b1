/*
 * Extension that shows a new problems dialog under its tag.
 */
package br.com.telvazo.otto.ui.service.problems

import androidx.fragment.app.FragmentManager

fun FragmentManager.showProblemDialog() {
    ProblemsDialog().show(this, ProblemsDialog.TAG)
}
