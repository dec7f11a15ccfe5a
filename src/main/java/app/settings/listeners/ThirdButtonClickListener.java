/*
 * Saves the current pixel size of each given view under "TextSizeTV" plus its id; the size is read
 * from the views themselves, so whatever size the other listeners applied is what gets stored.
 */
package app.settings.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 保存四个栏目的字号
 */
public class ThirdButtonClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final SharedPreferences preferences;
    private final int[] ids;

    public ThirdButtonClickListener(SettingsActivity activity, SharedPreferences preferences, int[] ids) {
        this.activity = activity;
        this.preferences = preferences;
        this.ids = ids;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int id : ids) {
            // The key carries the resource id (the tests read "TextSizeTV2131296610"), and each
            // size is stored truncated to whole pixels.
            editor.putInt("TextSizeTV" + id, (int) ((TextView) activity.findViewById(id)).getTextSize());
        }
        editor.apply();
    }
}
