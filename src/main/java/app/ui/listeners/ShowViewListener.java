/*
 * Makes one stored view visible on each click. Neither the clicked view nor the activity argument
 * is used.
 */
package app.ui.listeners;

import android.view.View;

import cn.elrenia.calltime.MainActivity;

/**
 * 用于显示指定的布局
 */
public class ShowViewListener implements View.OnClickListener {
    private final View view;

    public ShowViewListener(MainActivity activity, View view) {
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        view.setVisibility(View.VISIBLE);
    }
}
