/*
 * The item's title and text travel in the arguments bundle, so they survive recreation.
 * prepareNavigation reads the title before the toolbar is drawn, and showData shows the text as
 * one row, or nothing when the text is null.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.model.Item

/** An item: its title in the toolbar, its text. */
class DetailFragment : SectionWidgetFragment() {
    companion object {
        private const val TITLE = "TITLE"
        private const val TEXT = "TEXT"

        fun newInstance(item: Item) = DetailFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, item.title)
                putString(TEXT, item.text)
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        sectionTitle = arguments?.getString(TITLE)
        super.prepareNavigation(activity)
    }

    override fun showData() = showLines(listOfNotNull(arguments?.getString(TEXT)))
}
