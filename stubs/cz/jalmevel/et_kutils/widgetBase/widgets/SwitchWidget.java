// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Switch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** An on/off row; onCheckedChanged gets each change that the user makes. */
public class SwitchWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String text;
    private boolean checked;
    private int tintColor;
    private Function1<Boolean, Unit> onCheckedChanged;

    @Override
    public View createView(Context context) {
        return new Switch(context);
    }

    @Override
    public void bindView(View view) {
        Switch row = (Switch) view;
        row.setOnCheckedChangeListener(null);
        row.setText(text);
        row.setChecked(checked);
        if (tintColor != 0) row.setThumbTintList(ColorStateList.valueOf(tintColor));
        row.setOnCheckedChangeListener((button, isChecked) -> {
            checked = isChecked;
            if (onCheckedChanged != null) onCheckedChanged.invoke(isChecked);
        });
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public boolean getChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public int getTintColor() { return tintColor; }
    public void setTintColor(int tintColor) { this.tintColor = tintColor; }
    public Function1<Boolean, Unit> getOnCheckedChanged() { return onCheckedChanged; }
    public void setOnCheckedChanged(Function1<Boolean, Unit> onCheckedChanged) { this.onCheckedChanged = onCheckedChanged; }
}
