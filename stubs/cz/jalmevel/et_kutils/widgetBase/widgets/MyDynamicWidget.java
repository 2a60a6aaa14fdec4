// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a widget list. The row is a frame that takes the padding, margins and background;
 * the widget's own view sits in it with the widget's width and height.
 */
public abstract class MyDynamicWidget<VH extends MyDynamicWidget.DynamicViewHolder> {
    public static class DynamicViewHolder extends RecyclerView.ViewHolder {
        public DynamicViewHolder(View itemView) {
            super(itemView);
        }
    }

    private int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
    private int paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx, marginLeftPx, marginRightPx, bgColorRes;
    private boolean clickable;
    private View.OnClickListener onClickListener;

    public abstract View createView(Context context);

    public abstract void bindView(View view);

    public View createRowView(Context context) {
        FrameLayout row = new FrameLayout(context);
        row.addView(createView(context));
        return row;
    }

    public void bindRow(View row) {
        RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(marginLeftPx, 0, marginRightPx, 0);
        row.setLayoutParams(rowParams);
        row.setPadding(paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx);
        row.setBackgroundResource(bgColorRes);
        View view = ((FrameLayout) row).getChildAt(0);
        view.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.CENTER_HORIZONTAL));
        if (onClickListener != null) view.setOnClickListener(onClickListener);
        if (clickable) view.setClickable(true);
        bindView(view);
    }

    public int getHeightPx() { return heightPx; }
    public void setHeightPx(int heightPx) { this.heightPx = heightPx; }
    public int getWidthPx() { return widthPx; }
    public void setWidthPx(int widthPx) { this.widthPx = widthPx; }
    public int getPaddingLeftPx() { return paddingLeftPx; }
    public void setPaddingLeftPx(int paddingLeftPx) { this.paddingLeftPx = paddingLeftPx; }
    public int getPaddingTopPx() { return paddingTopPx; }
    public void setPaddingTopPx(int paddingTopPx) { this.paddingTopPx = paddingTopPx; }
    public int getPaddingRightPx() { return paddingRightPx; }
    public void setPaddingRightPx(int paddingRightPx) { this.paddingRightPx = paddingRightPx; }
    public int getPaddingBottomPx() { return paddingBottomPx; }
    public void setPaddingBottomPx(int paddingBottomPx) { this.paddingBottomPx = paddingBottomPx; }
    public int getMarginLeftPx() { return marginLeftPx; }
    public void setMarginLeftPx(int marginLeftPx) { this.marginLeftPx = marginLeftPx; }
    public int getMarginRightPx() { return marginRightPx; }
    public void setMarginRightPx(int marginRightPx) { this.marginRightPx = marginRightPx; }
    public int getBgColorRes() { return bgColorRes; }
    public void setBgColorRes(int bgColorRes) { this.bgColorRes = bgColorRes; }
    public boolean getClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public View.OnClickListener getOnClickListener() { return onClickListener; }
    public void setOnClickListener(View.OnClickListener onClickListener) { this.onClickListener = onClickListener; }
}
