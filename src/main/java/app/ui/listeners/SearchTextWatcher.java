/*
 * Reruns the list on every edit of the search box; the static search method is shared with
 * DuplicateCheckListener, so both pick the mode and refresh the same way.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.calltime.MainActivity;

/**
 * 搜索框内容改变时，按号码或姓名搜索
 */
public class SearchTextWatcher implements TextWatcher {
    private final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        search(activity, editable.toString());
    }

    /** An empty text gives the plain list again. */
    public static void search(MainActivity activity, String text) {
        MainActivity.AppState.unusedTime = System.currentTimeMillis();
        // Mode 8 marks a search, and it is set before refreshStatic runs so the refresh can read
        // it.
        MainActivity.AppState.mode = (short) (text.equals("") ? 1 : 8);
        MainActivity.refreshStatic(activity, text);
    }
}
