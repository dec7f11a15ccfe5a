/*
 * Resets the page-size and lunar-date settings: onClick puts 20 in the page-count field and
 * unchecks the lunar switch, then writes both values through one editor.
 */
package app.settings.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import cn.elrenia.calltime.R;
import cn.elrenia.calltime.SettingsActivity;

/**
 * 每页条数和农历显示恢复默认：20 条，不显示农历
 */
public class FifthButtonClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final SharedPreferences preferences;

    public FifthButtonClickListener(SettingsActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View view) {
        ((EditText) activity.findViewById(R.id.editTextNumber)).setText("20");
        ((Switch) activity.findViewById(R.id.switch1)).setChecked(false);
        // These are the keys PageCountTextWatcher and SwitchCheckedListener write, so a reset and
        // a manual edit store their values in the same places.
        preferences.edit().putInt("FenyeNperpage", 20).putBoolean("isShowNongli", false).apply();
    }
}
