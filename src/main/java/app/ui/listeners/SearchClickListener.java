/*
 * Opens search: it stamps AppState.unusedTime with the current time, shows the search panel, and
 * hides the app bar and the ad area so the panel has the screen.
 */
package app.ui.listeners;

import android.view.View;

import cn.elrenia.calltime.MainActivity;
import cn.elrenia.calltime.R;

/**
 * 表头的搜索图标：打开搜索面板，隐藏标题栏和广告栏
 */
public class SearchClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.AppState.unusedTime = System.currentTimeMillis();
        activity.panelLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.appbarlayout).setVisibility(View.GONE);
        activity.findViewById(R.id.ADqu).setVisibility(View.GONE);
    }
}
