/*
 * The dial button reads the field and passes the number to MainActivity.callNumberStatic with the
 * flag true; an empty field does nothing.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import cn.elrenia.calltime.MainActivity;

/**
 * 拨号键盘的拨号键：拨打输入的号码
 */
public class KeypadCallListener implements View.OnClickListener {
    private final MainActivity activity;
    private final EditText editText;

    public KeypadCallListener(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        String number = editText.getText().toString();
        if (!number.equals("")) {
            MainActivity.callNumberStatic(activity, number, true);
        }
    }
}
