/*
 * Switches number entry between the on-screen keypad and the soft keyboard. Hiding the keypad
 * makes the field focusable and opens the keyboard so names can be typed. Showing the keypad
 * closes the keyboard and makes the field unfocusable, so touching the field does not bring the
 * keyboard back.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.elrenia.calltime.MainActivity;

/**
 * 显示或隐藏拨号键盘；键盘隐藏时用输入法输入姓名
 */
public class KeypadToggleListener implements View.OnClickListener {
    private final MainActivity activity;
    private final EditText editText;
    private final View keypad;

    public KeypadToggleListener(MainActivity activity, EditText editText, View keypad) {
        this.activity = activity;
        this.editText = editText;
        this.keypad = keypad;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keypad.getVisibility() == View.VISIBLE) {
            keypad.setVisibility(View.GONE);
            // The field has to be focusable before requestFocus and showSoftInput can take effect,
            // because the other branch turned focus off.
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            keypad.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // With focus off, keypad digits still arrive, because KeypadDigitListener edits the
            // text directly.
            editText.setFocusable(false);
        }
    }
}
