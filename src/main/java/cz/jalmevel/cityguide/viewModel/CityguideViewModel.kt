/*
 * Holds the dashboard's sections, requested from the section DAO once, when the view model is
 * created.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.DB

class CityguideViewModel : ViewModel() {
    /** The dashboard shows every imported section. */
    val sectionsDashboard = DB.sectionDao().loadAll()
}
