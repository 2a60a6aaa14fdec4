// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A titled text field; textValue follows what is typed. A clickable one takes no typing: a tap
 * runs its onClickListener.
 */
public class EditTextWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String title;
    private String textValue = "";
    private boolean editable = true;

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new TextView(context));
        EditText editText = new EditText(context);
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { textValue = s.toString(); }
        });
        layout.addView(editText);
        return layout;
    }

    @Override
    public void bindView(View view) {
        LinearLayout layout = (LinearLayout) view;
        ((TextView) layout.getChildAt(0)).setText(title);
        EditText editText = (EditText) layout.getChildAt(1);
        if (!editText.getText().toString().equals(textValue)) editText.setText(textValue);
        editText.setFocusable(editable && !getClickable());
        if (getClickable()) editText.setOnClickListener(getOnClickListener());
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTextValue() { return textValue; }
    public void setTextValue(String textValue) { this.textValue = textValue; }
    public boolean getEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
}
