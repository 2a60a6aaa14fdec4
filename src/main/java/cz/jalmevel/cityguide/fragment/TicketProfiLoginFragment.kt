/*
 * Shows the ticketing sign-in title and a single row saying the service is unavailable, and has no
 * other behaviour.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

/** The ticketing sign-in; its service is not part of this app. */
class TicketProfiLoginFragment : SectionWidgetFragment() {
    companion object {
        fun newInstance() = TicketProfiLoginFragment()
    }

    init {
        sectionTitle = appContext.getString(R.string.ticketing_login)
    }

    override fun showData() = showLines(listOf(appContext.getString(R.string.ticketing_unavailable)))
}
