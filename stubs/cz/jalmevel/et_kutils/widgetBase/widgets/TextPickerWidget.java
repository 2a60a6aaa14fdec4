// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A titled choice among texts (key -> label); a tap lists the labels and the chosen key becomes selectedItem. */
public class TextPickerWidget<K, V> extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String title;
    private Map<K, V> texts = new TreeMap<>();
    private K selectedItem;
    private Function1<K, Unit> onSelected;

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new TextView(context));
        layout.addView(new TextView(context));
        return layout;
    }

    @Override
    public void bindView(View view) {
        LinearLayout layout = (LinearLayout) view;
        ((TextView) layout.getChildAt(0)).setText(title);
        V label = selectedItem == null ? null : texts.get(selectedItem);
        ((TextView) layout.getChildAt(1)).setText(label == null ? "-" : label.toString());
        view.setOnClickListener(v -> {
            List<K> keys = new ArrayList<>(texts.keySet());
            String[] labels = new String[keys.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(texts.get(keys.get(i)));
            new AlertDialog.Builder(v.getContext()).setTitle(title).setItems(labels, (dialog, which) -> {
                selectedItem = keys.get(which);
                if (onSelected != null) onSelected.invoke(selectedItem);
                bindView(view);
            }).show();
        });
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Map<K, V> getTexts() { return texts; }
    public void setTexts(Map<K, V> texts) { this.texts = texts; }
    public K getSelectedItem() { return selectedItem; }
    public void setSelectedItem(K selectedItem) { this.selectedItem = selectedItem; }
    public Function1<K, Unit> getOnSelected() { return onSelected; }
    public void setOnSelected(Function1<K, Unit> onSelected) { this.onSelected = onSelected; }
}
