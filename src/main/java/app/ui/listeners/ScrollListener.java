/*
 * Implements ScrollView1.OnScrollListener with no methods of its own. It only holds the activity
 * in a public field.
 */
package app.ui.listeners;

import cn.elrenia.calltime.MainActivity;
import cn.elrenia.calltime.ScrollView1;

/**
 * 自定义滚动视图的滚动监听器
 */
public class ScrollListener implements ScrollView1.OnScrollListener {
    public final MainActivity activity;

    public ScrollListener(MainActivity activity) {
        this.activity = activity;
    }
}
