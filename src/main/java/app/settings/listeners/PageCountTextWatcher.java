/*
 * Stores the page size typed into the field under "FenyeNperpage" whenever the text holds a value
 * from 20 to 100; other values and empty text store nothing, so the last valid value stays.
 */
package app.settings.listeners;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 保存每页条数（20-100）
 */
public class PageCountTextWatcher implements TextWatcher {
    private final SharedPreferences preferences;

    public PageCountTextWatcher(SettingsActivity activity, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.toString().equals("")) return;
        int count = Integer.parseInt(editable.toString());
        // Typing "101" stores nothing; while typing "25", the intermediate "2" is below 20 and is
        // skipped.
        if (count < 20 || count > 100) return;
        preferences.edit().putInt("FenyeNperpage", count).apply();
    }
}
