/*
 * Gives simple screens a provider whose loadData calls showData. It also offers showLines, which
 * swaps the adapter's contents for one text row per string.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

/** A screen of one section: its title and colour in the toolbar, its list drawn by showData. */
abstract class SectionWidgetFragment : BaseDynamicWidgetFragmentV2() {
    var sectionTitle: String? = null
    var sectionColor = 0

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

        override fun loadData() {
            super.loadData()
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
    }

    /** Draws one text row per line. */
    fun showLines(lines: List<String>) {
        val model = MyDynamicWidgetListModel()
        lines.forEach { model.add(W.baseTextWidget(it)) }
        // Replaces the whole list at once. If the adapter doesn't exist yet, nothing is drawn.
        w.adapter?.updateData(model)
    }
}
