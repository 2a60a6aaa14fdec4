/*
 * Base for screens drawn by a widget provider: onCreateView takes its view from w, and
 * onViewCreated sets up the toolbar through prepareNavigation before loading. Subclasses supply w
 * and override showData and prepareNavigation. The options menu is kept once it is created, so
 * createMenuItem can add actions to it later.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Navigator
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2

/** A screen showing the widget list of w; w.loadData() runs once the view exists. */
abstract class BaseDynamicWidgetFragmentV2 : Fragment() {
    abstract val w: BaseWidgetProvider2

    /**
     * This is null while the fragment is detached or when the host activity isn't a Navigator, and
     * calls made through it then do nothing.
     */
    val navigator: Navigator? get() = activity as? Navigator

    private var menu: Menu? = null

    open fun showData() {
    }

    /** Sets up the toolbar when the screen is shown. */
    open fun prepareNavigation(activity: FragmentActivity) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, and menu stays null.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            w.createView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareNavigation(requireActivity())
        w.loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    /** Adds an action with the icon to the options menu, also after it was created. */
    fun createMenuItem(title: String, drawable: Drawable?, id: String? = null, onClick: () -> Unit) {
        // Before onCreateOptionsMenu has run, menu is null and nothing is added. A string id
        // becomes the item id through its hashCode; without an id, the item gets Menu.NONE.
        menu?.add(Menu.NONE, id?.hashCode() ?: Menu.NONE, Menu.NONE, title)?.apply {
            icon = drawable
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                onClick()
                true
            }
        }
    }

    fun hideLoading() = w.hideLoading()

    companion object {
        const val RC_SIGN_IN = 1
    }
}
