/*
 * Makes one TextView the target of the font-size editor. A click stores the view as the activity's
 * selected view, copies its current size into the size input, and shows the given label text.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import cn.elrenia.calltime.SetZitiActivity;

/**
 * 选择要调整的字体控件
 */
public class FontSizeSelectListener implements View.OnClickListener {
    private final SetZitiActivity activity;
    private final TextView view;
    private final String text;

    public FontSizeSelectListener(SetZitiActivity activity,TextView view,String text) {
        this.activity = activity;
        this.view = view;
        this.text = text;
    }

    @Override
    public void onClick(View clicked) {
        activity.selectedTextView = view;
        // getTextSize returns pixels and the cast drops the fraction, so 15.75px shows as 15.
        activity.sizeInput.setText(new StringBuilder().append("").append((int) activity.selectedTextView.getTextSize()).toString());
        activity.sizeLabel.setText(text);
    }
}
