/*
 * Shows the list of problems inside a dialog built from a shared base layout, with a RecyclerView
 * placed in its custom content area. Each start asks the ServiceViewModel of the host activity to
 * load problems and registers observers again. A loaded list fills the adapter, and an error
 * message shows a toast. An employee id on dismissDialog opens that chat and closes the dialog.
 * Tapping a problem forwards it to the view model.
 */
package br.com.telvazo.otto.ui.service.problems

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.chat.createChatActivityIntent
import br.com.telvazo.otto.ui.service.ServiceViewModel
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup

class ProblemsDialog : DialogFragment() {
    private lateinit var recyclerView: RecyclerView

    /**
     * Creating the adapter attaches it to recyclerView, so it must first be read after
     * onCreateDialog has assigned that field. Otherwise the lateinit access throws.
     */
    private val adapter by lazy {
        ProblemAdapter {
            viewModel?.onProblemClick(it)
        }.also {
            recyclerView.setup(it)
        }
    }

    /**
     * The view model is scoped to the host activity rather than this dialog. It is null while
     * detached, and every call through it is then skipped.
     */
    private val viewModel: ServiceViewModel? by lazy {
        activity?.run {
            ViewModelProviders.of(this, AppInjector.getServiceViewModelFactory())
                .get(ServiceViewModel::class.java)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.run {
            AlertDialog.Builder(this).also { dialog ->
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // With a root given, inflate attaches the layout to the throwaway ConstraintLayout
                // and returns that wrapper, so the lookups below search inside it.
                val view = inflater.inflate(
                    R.layout.dialog_otto_base,
                    ConstraintLayout(this)
                )

                val customContentView = view.findViewById<FrameLayout>(R.id.dialogCustomContent)
                recyclerView = RecyclerView(this)
                customContentView.addView(recyclerView)

                customContentView.setVisible(true)

                // The confirm button is hidden, so only the cancel and close buttons remain, and
                // both just dismiss.
                view.findViewById<Button>(R.id.dialogConfirmBtn)
                    .setVisible(false)
                view.findViewById<Button>(R.id.dialogCancelBtn).apply {
                    text = getString(R.string.close_dialog_defaut)
                    setOnClickListener {
                        dismiss()
                    }
                }
                view.findViewById<ImageButton>(R.id.dialogCloseBtn).setOnClickListener {
                    dismiss()
                }
                view.findViewById<TextView>(R.id.dialogContent).let {
                    it.text = getString(R.string.whats_wrong_title)
                    it.gravity = Gravity.START
                }

                dialog.setView(view)
            }.create()
        } ?: Dialog(requireContext())
    }

    override fun onStart() {
        super.onStart()
        // The request is made before observing, so its result reaches the observers registered
        // just after, through the view model's LiveData.
        viewModel?.getProblems()
        setUpObservers()
    }

    private fun setUpObservers() {
        viewModel?.run {
            // Each start observes again, so the observers of the previous start go first.
            dismissDialog.removeObservers(this@ProblemsDialog)
            problems.removeObservers(this@ProblemsDialog)
            errorMessage.removeObservers(this@ProblemsDialog)
            // Emits the employee id whose chat opens. The chat screen starts first, then the dialog closes.
            dismissDialog.observe(this@ProblemsDialog, Observer { employeeId ->
                activity?.let {
                    it.startActivitySlideTransition(it.createChatActivityIntent(employeeId))
                }
                dialog?.dismiss()
            })
            problems.observe(this@ProblemsDialog, Observer {
                // The first list to arrive is also the first read of adapter, which is what
                // creates it and attaches it to the RecyclerView.
                adapter.problems = it
            })
            errorMessage.observe(this@ProblemsDialog, Observer {
                context?.showErrorToast(it)
            })
        }
    }

    companion object {
        /**
         * This is the tag the dialog is shown under in the fragment manager.
         */
        const val TAG = "problemsDialog"
    }
}
