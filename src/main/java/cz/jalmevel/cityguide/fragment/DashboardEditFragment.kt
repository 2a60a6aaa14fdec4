/*
 * Lists the titles of the dashboard sections from CityguideViewModel, one text row each, under the
 * edit-dashboard title. An untitled section gives an empty row. The observer is tied to the view's
 * lifecycle, so it stops when the view does.
 */
package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.appContext

/** The dashboard's sections. */
class DashboardEditFragment : SectionWidgetFragment() {
    companion object {
        fun newInstance() = DashboardEditFragment()
    }

    init {
        sectionTitle = appContext.getString(R.string.edit_dashboard_title)
    }

    override fun showData() = ViewModelProviders.of(this).get(CityguideViewModel::class.java).sectionsDashboard
            .observe(viewLifecycleOwner, Observer { sections -> showLines(sections.map { it.title ?: "" }) })
}
