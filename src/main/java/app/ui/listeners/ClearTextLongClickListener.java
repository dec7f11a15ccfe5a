/*
 * Clears an EditText when the view is long-pressed.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import cn.elrenia.calltime.MainActivity;

/**
 * 长按监听器
 * 作用: 清空输入框内容
 */
public class ClearTextLongClickListener implements View.OnLongClickListener {
    private final EditText editText;

    public ClearTextLongClickListener(MainActivity activity, EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onLongClick(View v) {
        editText.setText("");
        // Returning false leaves the long press unconsumed, so other long-click handling can still
        // run.
        return false;
    }
}
