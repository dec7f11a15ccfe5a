/*
 * Hides one LinearLayout on each click. GONE also removes the space it takes in the layout, and
 * the activity argument is not kept.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.LinearLayout;

import cn.elrenia.calltime.MainActivity;

/**
 * 用于隐藏指定的布局
 */
public class HideViewListener implements View.OnClickListener {
    private final LinearLayout layout;

    public HideViewListener(MainActivity activity,LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        layout.setVisibility(View.GONE);
    }
}
