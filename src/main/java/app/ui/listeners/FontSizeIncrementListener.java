package app.ui.listeners;

import android.view.View;

import cn.elrenia.calltime.SetZitiActivity;

/**
 * 增大选定控件的字号
 */
public class FontSizeIncrementListener implements View.OnClickListener {
    private final SetZitiActivity activity;

    public FontSizeIncrementListener(SetZitiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Empty text is skipped, as the text watcher skips it. At 800 or above nothing changes.
        if (activity.sizeInput.getText().toString().equals("")) return;
        int sNow = Integer.parseInt(activity.sizeInput.getText().toString());
        if (sNow < 800) {
            activity.sizeInput.setText("" + (sNow + 1));
        }
    }
}
