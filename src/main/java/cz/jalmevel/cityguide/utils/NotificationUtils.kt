/*
 * Adds one switch widget to the model for each topic of a key-to-title map, in the map's iteration
 * order. Each switch takes its starting state from CityguidePrefs under the topic key and writes
 * every change straight back, so the choice survives reopening the screen. All three public entry
 * points end in the same private builder and differ only in where the map comes from.
 */
package cz.jalmevel.cityguide.utils

import android.app.Activity
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.widgets.SwitchWidget

/** One on/off row per notification topic (key to title); the choice is kept in CityguidePrefs. */
object NotificationUtils {
    fun addNotifications(model: MyDynamicWidgetListModel, topics: Map<String, String>?, activity: Activity, color: Int) =
            addSwitches(model, topics, color)

    fun addNotificationsNew(model: MyDynamicWidgetListModel, adapter: MyDynamicWidgetRecyclerAdapter?, notifications: Notifications, activity: Activity, color: Int) =
            addSwitches(model, notifications.topics, color)

    fun addNotificationsNew2(model: MyDynamicWidgetListModel, adapter: MyDynamicWidgetRecyclerAdapter?, notifications: Notifications, activity: Activity, color: Int) =
            addSwitches(model, notifications.topics, color)

    /**
     * A null map adds nothing. There is no separate save step, because the listener stores each
     * toggle as it happens.
     */
    private fun addSwitches(model: MyDynamicWidgetListModel, topics: Map<String, String>?, color: Int) = topics?.forEach { (topic, title) ->
        model.add(SwitchWidget().apply {
            text = title
            checked = CityguidePrefs.isNotificationOn(topic)
            tintColor = color
            setOnCheckedChanged { CityguidePrefs.setNotificationOn(topic, it) }
        })
    }
}
