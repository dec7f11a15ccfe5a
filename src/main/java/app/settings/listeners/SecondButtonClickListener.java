/*
 * The font-size plus button runs the inherited onClick with step +1, so 799 becomes 800 but 800
 * stays 800.
 */
package app.settings.listeners;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 字号加 1（不大于 800）
 */
public class SecondButtonClickListener extends FirstButtonClickListener {
    public SecondButtonClickListener(SettingsActivity activity) {
        super(activity, 1);
    }
}
