/*
 * Saves the lunar switch state under "isShowNongli" on every change, including the change made
 * when the reset button unchecks the switch in code.
 */
package app.settings.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 保存是否显示农历
 */
public class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences preferences;

    public SwitchCheckedListener(SettingsActivity activity, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        preferences.edit().putBoolean("isShowNongli", isChecked).apply();
    }
}
