/*
 * A digit key inserts the button's label at the cursor and moves the cursor past it, so digits can
 * be added in the middle of a number.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.elrenia.calltime.MainActivity;

/**
 * 拨号键盘的数字键：在光标处输入该数字
 */
public class KeypadDigitListener implements View.OnClickListener {
    private final EditText editText;

    public KeypadDigitListener(MainActivity activity, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        CharSequence digit = ((Button) view).getText();
        int cursor = editText.getSelectionStart();
        // With no selection, getSelectionStart returns -1, so the digit is appended; for example,
        // "138" becomes "1385".
        if (cursor < 0) {
            cursor = editText.length();
        }
        editText.getText().insert(cursor, digit);
        editText.setSelection(cursor + digit.length());
    }
}
