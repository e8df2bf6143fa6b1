/*
 * One fragment on the fragment_category layout works in two modes, chosen by the CODE argument: a
 * category picker, or the extra services of the selected category. onCreate reads the mode before
 * the view exists. onViewCreated then sets up the title, registers observers on an
 * ExtraServiceViewModel and, in category mode only, asks it to load categories. The view model is
 * scoped to the activity, so every instance in that activity shares it, and a category picked in
 * one instance reaches a services instance through selectedCategory.
 */
package br.com.telvazo.otto.ui.service.extraservice

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseFragment
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.loadImage
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showErrorToast

class ExtraServiceFragment : BaseFragment() {


    /**
     * Starts as CATEGORY until onCreate reads the arguments, so a fragment created without
     * arguments stays in category mode.
     */
    private var code: Int = CATEGORY
    /**
     * Fetched from the activity rather than the fragment, so that instances in both modes share
     * one view model.
     */
    private val viewModel: ExtraServiceViewModel? by lazy {
            activity?.run {
                ViewModelProviders.of(this, AppInjector.getExtraServiceViewModelFactory()).get(ExtraServiceViewModel::class.java)
            }

    }
    // The list shows extra services or categories depending on the fragment code
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        // The lazy body calls requireView, so it must first be read after onCreateView; the
        // observers in setObservers are its first readers. For example, code EXTRA_SERVICE (1) is
        // not 0, so it builds an ExtraServiceAdapter whose clicks forward the row index and the
        // add-or-remove flag to setServiceQuantity.
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = if(code != CATEGORY){
            val adapter = ExtraServiceAdapter{ index, isAdd -> viewModel?.setServiceQuantity(index, isAdd)}
            requireView().findViewById<RecyclerView>(R.id.categoryRv).setup(adapter)
            adapter
        }else {
            val adapter = CategoryAdapter {viewModel?.onCategorySelected(it)}
            requireView().findViewById<RecyclerView>(R.id.categoryRv).setup(adapter)
            adapter
        }
        adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        code = arguments?.getInt(CODE) ?: CATEGORY
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTitle()
        setObservers()
        // Services mode loads nothing here and relies on data already held by the shared view
        // model.
        if(code == CATEGORY){
            viewModel?.loadCategories()
        }

    }
    /**
     * Services mode shows the icon and its background, and the selectedCategory observer later
     * fills in the text. Category mode hides both and shows a fixed prompt.
     */
    private fun setUpTitle(){
        if(code != CATEGORY){
            val title = requireView().findViewById<View>(R.id.title)
            title.findViewById<ImageView>(R.id.iconBg).setVisible(true)
            title.findViewById<ImageView>(R.id.iconIv).setVisible(true)
        }else {
            val title = requireView().findViewById<View>(R.id.title)
            title.findViewById<ImageView>(R.id.iconIv).setVisible(false)
            title.findViewById<ImageView>(R.id.iconBg).setVisible(false)
            title.findViewById<TextView>(R.id.titleTv).text = getString(R.string.select_category)
        }
    }
    private fun setObservers(){
        if(code != CATEGORY){
            viewModel?.run {
                // The casts to ExtraServiceAdapter and CategoryAdapter match the adapter because
                // both branches test the same code value.
                services.observe(this@ExtraServiceFragment, Observer{
                    (adapter as ExtraServiceAdapter).services = it
                })
                selectedCategory.observe(this@ExtraServiceFragment, Observer{
                    context?.run{
                        // The icon is tinted black, then loaded from the selected category's icon,
                        // with the category name as the title.
                        val color: ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.color_black))
                        ImageViewCompat.setImageTintList(requireView().findViewById<ImageView>(R.id.iconIv), color)
                    }

                    requireView().findViewById<TextView>(R.id.titleTv).text = viewModel?.selectedCategory?.value?.name
                    requireView().findViewById<ImageView>(R.id.iconIv).loadImage(viewModel?.selectedCategory?.value?.icon)
                })
            }
        }else{
            viewModel?.run {
                messageError.observe(this@ExtraServiceFragment, Observer {
                    activity?.showErrorToast(it)
                })
                categories.observe(viewLifecycleOwner, Observer {
                    (adapter as CategoryAdapter).categories = it ?: listOf()
                })

            }
        }
        // Registered in both modes; null values are ignored, true shows the progress bar and false
        // hides it.
        viewModel?.isLoading?.observe(this, Observer {
            it?.let {
                if(it)
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.loading).show()
                else
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.loading).hide()
            }
        })
    }


    companion object {
        const val CODE = "fragmentCode"
        const val CATEGORY = 0
        const val EXTRA_SERVICE = 1

        /**
         * The mode goes into the arguments Bundle, so the framework restores it when the fragment
         * is recreated, and onCreate reads it back.
         */
        fun newInstance(code: Int): ExtraServiceFragment{
            val fragment = ExtraServiceFragment()
            fragment.arguments =  Bundle().apply { putInt(CODE, code) }
            return fragment
        }
    }
}
