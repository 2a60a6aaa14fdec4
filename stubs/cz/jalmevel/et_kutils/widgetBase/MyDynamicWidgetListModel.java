// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase;

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget;

import java.util.ArrayList;
import java.util.List;

/** The rows of a widget list, in order. */
public class MyDynamicWidgetListModel {
    private final List<MyDynamicWidget<?>> widgets = new ArrayList<>();

    public void add(MyDynamicWidget<?> widget) {
        widgets.add(widget);
    }

    public List<MyDynamicWidget<?>> getWidgets() {
        return widgets;
    }
}
