/*
 * Applies a start and end date typed into two fields. Each is parsed with
 * MainActivity.parseDateInput, and an inverted range is rejected with a toast. Valid values are
 * stored on the activity before refresh is called with an empty string.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.elrenia.calltime.MainActivity;

/**
 * 选择时间段的点击事件，用来刷新本界面
 */
public class TimeRangeClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final EditText startInput;
    private final EditText endInput;

    public TimeRangeClickListener(MainActivity activity, EditText startInput, EditText endInput) {
        this.activity = activity;
        this.startInput = startInput;
        this.endInput = endInput;
    }

    @Override
    public void onClick(View view) {
        try {
            long tStart = MainActivity.parseDateInput(activity, startInput);
            long tEnd = MainActivity.parseDateInput(activity, endInput);
            // If either field yields -1, this stops here with no message and no refresh.
            if (tStart == -1 || tEnd == -1) return;
            // Order is checked only when both values are positive, so a start of 0 passes with any
            // end. Equal times count as inverted and are rejected.
            if (tStart > 0 && tEnd > 0) {
                if (tStart >= tEnd) {
                    Toast.makeText(activity.getApplicationContext(), "设置错误：结束时间<开始时间！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            activity.startTime = tStart;
            activity.endTime = tEnd;
            activity.refresh("");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "时间设置错误！", Toast.LENGTH_SHORT).show();
        }
    }
}
