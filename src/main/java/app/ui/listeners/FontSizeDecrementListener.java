package app.ui.listeners;

import android.view.View;

import cn.elrenia.calltime.SetZitiActivity;

/**
 * 减小选定控件的字号
 */
public class FontSizeDecrementListener implements View.OnClickListener {
    private final SetZitiActivity activity;

    public FontSizeDecrementListener(SetZitiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Empty text is skipped, as the text watcher skips it. At 14 or below nothing changes.
        if (activity.sizeInput.getText().toString().equals("")) return;
        int sNow = Integer.parseInt(activity.sizeInput.getText().toString());
        if (sNow > 14) {
            activity.sizeInput.setText("" + (sNow - 1));
        }
    }
}
