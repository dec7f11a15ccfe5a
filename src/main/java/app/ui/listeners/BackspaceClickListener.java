/*
 * Deletes the character just before the cursor of one EditText on each click. The activity
 * argument is not kept.
 */
package app.ui.listeners;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.elrenia.calltime.MainActivity;

/**
 * 退格键监听器：删除光标前的一个字符
 */
public class BackspaceClickListener implements View.OnClickListener {
    private final EditText editText;

    public BackspaceClickListener(MainActivity activity, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        int selectStart = editText.getSelectionStart();
        // At position 0 there is nothing to delete. With a selection, only the character before
        // its start is removed, so start 3 removes index 2.
        if (selectStart > 0) {
            Editable editable = editText.getText();
            editable.delete(selectStart - 1, selectStart);
        }
    }
}
