/*
 * Shows the lunar date for a date field when it loses focus. It parses the text with
 * MainActivity.parseDateInput and writes the result to the given label; gaining focus is ignored.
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
public class LunarDateFocusListener implements View.OnFocusChangeListener {
	private final MainActivity activity;
	private final TextView dateView;
	
	public LunarDateFocusListener(MainActivity activity, TextView dateView) {
		this.activity = activity;
		this.dateView = dateView;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus) {
			// The view must be an EditText, since it is cast before parsing.
			long d = MainActivity.parseDateInput(activity, (EditText) view);
			// Parsing that yields -1 stops here and leaves the label as it was.
			if (d == -1) return;
			Date tmpDate = new Date(d);
			LunarDate ld = new LunarDate(tmpDate);
			// Example: lunar fields Y, M, D in a leap month give "农历：Y.M.D闰 " followed by the
			// weekday.
			String lunarDate = String.format("农历：%d.%d.%d%s %s", ld.year, ld.month, ld.day,
					ld.isLeap ? "闰" : "",
					new SimpleDateFormat("E").format(tmpDate));
			dateView.setText(lunarDate);
		}
	}
}
