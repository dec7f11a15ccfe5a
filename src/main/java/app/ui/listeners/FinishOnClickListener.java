/*
 * Closes the main activity from whichever dialog button it is attached to. The which argument is
 * ignored, so every button acts alike.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import cn.elrenia.calltime.MainActivity;

/**
 * 点击对话框按钮时关闭主界面
 */
public class FinishOnClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public FinishOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
