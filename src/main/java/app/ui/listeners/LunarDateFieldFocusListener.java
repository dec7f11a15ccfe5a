/*
 * When a date field loses focus, it parses the field's text with MainActivity.parseDateInput. It
 * then writes the matching lunar date and weekday into a separate label. Gaining focus does
 * nothing.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elrenia.calltime.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间输入框失去焦点时，显示农历日期
 */
public class LunarDateFieldFocusListener implements View.OnFocusChangeListener {
    private final MainActivity activity;
    private final TextView dateView;

    public LunarDateFieldFocusListener(MainActivity activity, TextView dateView) {
        this.activity = activity;
        this.dateView = dateView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // The cast requires that the listener is attached to an EditText.
            long d = MainActivity.parseDateInput(activity, (EditText) view);
            // A result of -1 leaves the label with its previous text.
            if (d == -1) return;
            Date tmpDate = new Date(d);
            LunarDate ld = new LunarDate(tmpDate);
            // Fields Y, M and D give "农历：Y.M.D" followed by the short weekday name in the default
            // locale. When isLeap is set, 闰 comes right after the day.
            String lunarDate = String.format("农历：%d.%d.%d%s %s", ld.year, ld.month, ld.day,
                    ld.isLeap ? "闰" : "",
                    new SimpleDateFormat("E").format(tmpDate));
            dateView.setText(lunarDate);
        }
    }
}
