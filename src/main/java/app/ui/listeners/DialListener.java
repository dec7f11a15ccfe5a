/*
 * Opens the system dialer with no number filled in when clicked. ACTION_DIAL shows the dial pad
 * without placing a call.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import cn.elrenia.calltime.MainActivity;

/**
 * 打开系统拨号应用
 */
public class DialListener implements View.OnClickListener {
    private final MainActivity activity;

    public DialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL));
    }
}
