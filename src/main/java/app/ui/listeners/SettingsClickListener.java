/*
 * Starts SettingsActivity from the main screen with a plain intent that carries no extras.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import cn.elrenia.calltime.MainActivity;
import cn.elrenia.calltime.SettingsActivity;

/**
 * 表头的姓名栏：打开设置
 */
public class SettingsClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
