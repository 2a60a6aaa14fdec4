// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

public class RoundedButtonWidget extends TextWidget {
    private Integer fillColor;
    private int strokeColorRes, strokeWidthPx;
    private float roundRadiusPx;

    @Override
    public View createView(Context context) {
        return new Button(context);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        GradientDrawable background = new GradientDrawable();
        if (fillColor != null) background.setColor(fillColor);
        if (strokeColorRes != 0) background.setStroke(strokeWidthPx, ContextCompat.getColor(view.getContext(), strokeColorRes));
        background.setCornerRadius(roundRadiusPx);
        view.setBackground(background);
    }

    public Integer getFillColor() { return fillColor; }
    public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }
    public int getStrokeColorRes() { return strokeColorRes; }
    public void setStrokeColorRes(int strokeColorRes) { this.strokeColorRes = strokeColorRes; }
    public int getStrokeWidthPx() { return strokeWidthPx; }
    public void setStrokeWidthPx(int strokeWidthPx) { this.strokeWidthPx = strokeWidthPx; }
    public float getRoundRadiusPx() { return roundRadiusPx; }
    public void setRoundRadiusPx(float roundRadiusPx) { this.roundRadiusPx = roundRadiusPx; }
}
