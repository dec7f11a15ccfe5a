/*
 * Resets saved font sizes by removing the key "TextSizeTV" plus the id for each id given, the same
 * keys ThirdButtonClickListener writes, all in one editor.
 */
package app.settings.listeners;

import android.content.SharedPreferences;
import android.view.View;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 删除保存的字号，恢复默认
 */
public class FourthButtonClickListener implements View.OnClickListener {
    private final SharedPreferences preferences;
    private final int[] ids;

    public FourthButtonClickListener(SettingsActivity activity, SharedPreferences preferences, int[] ids) {
        this.preferences = preferences;
        this.ids = ids;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int id : ids) {
            // Only stored values are removed; sizes already shown on screen stay as they are.
            editor.remove("TextSizeTV" + id);
        }
        editor.apply();
    }
}
