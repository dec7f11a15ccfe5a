/*
 * Toggles the shared dedupe flag and reruns the search with the box's current text, so the list
 * reflects the new setting at once.
 */
package app.ui.listeners;

import android.widget.CompoundButton;
import android.widget.EditText;

import cn.elrenia.calltime.MainActivity;

/**
 * 去重：搜索结果中每个号码只列一次
 */
public class DuplicateCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;
    private final EditText editText;

    public DuplicateCheckListener(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        MainActivity.AppState.dedupe = isChecked;
        // The flag is set before the search runs so that the refresh can see the new value.
        SearchTextWatcher.search(activity, editText.getText().toString());
    }
}
