/*
 * Handles an agreement dialog button. It stores a true flag under "agreeXieyi" in the private
 * "info" preferences, then runs MainActivity.initStatic on the activity.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.elrenia.calltime.MainActivity;

/**
 * 记录用户已同意协议，然后初始化
 */
public class AgreeDialogListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public AgreeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply() writes in the background, but the new value is readable at once.
        SharedPreferences.Editor editor = activity.getSharedPreferences("info", Context.MODE_PRIVATE).edit();
        editor.putBoolean("agreeXieyi", true);
        editor.apply();
        // Initialization starts only after the flag is set, so the flag already reads as agreed
        // when initStatic runs.
        MainActivity.initStatic(activity);
    }
}
