// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.view.View;

/** Empty space of heightPx, filled with the colour resource color when one is set. */
public class SpaceWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private int color;

    @Override
    public View createView(Context context) {
        return new View(context);
    }

    @Override
    public void bindView(View view) {
        view.setBackgroundResource(color);
    }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
}
