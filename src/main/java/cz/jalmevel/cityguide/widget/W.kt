/*
 * Builds widgets with the app's shared paddings, sizes and colours. Each call returns a new
 * widget, so callers can still change it. The version line puts the app version and the data
 * version from Platform into one string resource that takes two string arguments.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/** The app's common widgets. */
object W {
    fun getEditTextWidget(title: String, value: String) = EditTextWidget().apply {
        this.title = title
        textValue = value
        paddingLeftPx = 24.dp
        paddingRightPx = 24.dp
    }

    fun baseTextWidget(text: String) = TextWidget(text).apply {
        paddingLeftPx = 16.dp
        paddingRightPx = 16.dp
        paddingTopPx = 8.dp
        paddingBottomPx = 8.dp
    }

    fun roundedButton(text: String, onClick: () -> Unit) = RoundedButtonWidget().apply {
        this.text = text
        // The fill colour is resolved from appContext each time a button is built.
        fillColor = appContext.getETColor(R.color.colorPrimary)
        textColorRes = R.color.white
        heightPx = 50.dp
        roundRadiusPx = 30f.dp
        paddingLeftPx = 16.dp
        paddingRightPx = 16.dp
        paddingBottomPx = 8.dp
        // The listener drops the clicked view and calls onClick with no arguments.
        setOnClickListener { onClick() }
    }

    /** The app's version and the version of its data, taken from the update URL. */
    fun versionWidget(updateUrl: String) = baseTextWidget(appContext.getString(
            R.string.version_STRING_ARG_STRING_ARG, Platform.appVersionName, Platform.getDatabaseVersionName(updateUrl)))
}
