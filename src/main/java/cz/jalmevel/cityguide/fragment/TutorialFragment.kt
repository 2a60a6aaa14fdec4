/*
 * Shows each string of the tutorial array resource as its own text row under the intro title.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

class TutorialFragment : SectionWidgetFragment() {
    init {
        sectionTitle = appContext.getString(R.string.show_intro)
    }

    override fun showData() = showLines(appContext.resources.getStringArray(R.array.tutorial).toList())
}
