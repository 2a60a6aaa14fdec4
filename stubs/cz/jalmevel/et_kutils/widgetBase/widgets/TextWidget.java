// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class TextWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String text;
    private int gravity, typeface, textColorRes;
    private float textSizePx;
    private boolean accessibilityIsHeader;

    public TextWidget() {
    }

    public TextWidget(String text) {
        this.text = text;
    }

    @Override
    public View createView(Context context) {
        return new TextView(context);
    }

    @Override
    public void bindView(View view) {
        TextView textView = (TextView) view;
        textView.setText(text);
        if (gravity != 0) textView.setGravity(gravity);
        if (textSizePx > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        textView.setTypeface(null, typeface);
        if (textColorRes != 0) textView.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        ViewCompat.setAccessibilityHeading(textView, accessibilityIsHeader);
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getGravity() { return gravity; }
    public void setGravity(int gravity) { this.gravity = gravity; }
    public int getTypeface() { return typeface; }
    public void setTypeface(int typeface) { this.typeface = typeface; }
    public int getTextColorRes() { return textColorRes; }
    public void setTextColorRes(int textColorRes) { this.textColorRes = textColorRes; }
    public float getTextSizePx() { return textSizePx; }
    public void setTextSizePx(float textSizePx) { this.textSizePx = textSizePx; }
    public boolean getAccessibilityIsHeader() { return accessibilityIsHeader; }
    public void setAccessibilityIsHeader(boolean accessibilityIsHeader) { this.accessibilityIsHeader = accessibilityIsHeader; }
}
