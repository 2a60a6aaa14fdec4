/*
 * Makes an image widget show its picture inside a circle.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.GradientDrawable
import android.view.View
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget

/** The image cut to a circle as wide as the widget is high. */
class CircleImageWidget : ImageWidget() {
    override fun bindView(view: View) {
        super.bindView(view)
        // The width is forced to the height, so the oval background is a circle. Clipping to the
        // outline, which follows that background, then crops the image to it.
        view.layoutParams.width = heightPx
        view.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
        view.clipToOutline = true
    }
}
