/*
 * Picks a column for sizing: a click makes the bound TextView the activity's selected view, shows
 * its current pixel size in the size field, and shows its name in the label.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.TextView;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 选择要调整字号的栏目
 */
public class TextSizeClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final TextView view;
    private final String name;

    public TextSizeClickListener(SettingsActivity activity, TextView view, String name) {
        this.activity = activity;
        this.view = view;
        this.name = name;
    }

    @Override
    public void onClick(View clicked) {
        activity.selectedTextView = view;
        // getTextSize returns pixels, and the cast drops any fraction, so 14.7 shows as 14.
        activity.sizeInput.setText("" + (int) view.getTextSize());
        activity.sizeLabel.setText(name);
    }
}
