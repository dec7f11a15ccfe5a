/*
 * Makes one view visible when the watched view gains focus. Losing focus leaves it as it is, and
 * the activity argument is not kept.
 */
package app.ui.listeners;

import android.view.View;

import cn.elrenia.calltime.MainActivity;

/**
 * 获得焦点时显示指定的视图
 */
public class ShowOnFocusListener implements View.OnFocusChangeListener {
    private final View view;

    public ShowOnFocusListener(MainActivity activity, View view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View focused, boolean hasFocus) {
        if (hasFocus) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
