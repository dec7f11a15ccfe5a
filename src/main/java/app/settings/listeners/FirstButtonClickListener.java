/*
 * Steps the number in the activity's size field by a fixed amount (-1 here, +1 in
 * SecondButtonClickListener) and keeps the result within 14 to 800.
 */
package app.settings.listeners;

import android.view.View;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 字号减 1（不小于 14）
 */
public class FirstButtonClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final int step;

    public FirstButtonClickListener(SettingsActivity activity) {
        this(activity, -1);
    }

    protected FirstButtonClickListener(SettingsActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void onClick(View view) {
        // An empty field has nothing to step, and returning here also keeps parseInt away from "".
        if (activity.sizeInput.getText().toString().equals("")) return;
        int size = Integer.parseInt(activity.sizeInput.getText().toString()) + step;
        // A result outside the range leaves the field unchanged; for example, 14 - 1 = 13 is
        // refused.
        if (size >= 14 && size <= 800) {
            activity.sizeInput.setText("" + size);
        }
    }
}
