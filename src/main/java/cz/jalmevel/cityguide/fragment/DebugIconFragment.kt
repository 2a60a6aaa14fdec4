package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget

/** The images at the top of assets (the icons), each with its name. */
class DebugIconFragment : SectionWidgetFragment() {
    init {
        sectionTitle = appContext.getString(R.string.look_through_icons)
    }

    override fun showData() {
        val model = MyDynamicWidgetListModel()
        // assets.list("") names the files at the top level of assets. The filter keeps names that
        // end in .png and contain no slash, and Icon adds the .png back to the host when it loads
        // the file.
        appContext.assets.list("")?.filter { it.endsWith(".png") && '/' !in it }?.forEach {
            val name = it.removeSuffix(".png")
            model.add(ImageWidget().apply {
                drawable = Icon("assets://$name").drawable
                heightPx = 48.dp
            })
            model.add(W.baseTextWidget(name))
        }
        w.adapter?.updateData(model)
    }
}
