/*
 * Subclasses ScrollingMovementMethod without changing its behavior. The constructor ignores its
 * activity argument.
 */
package app.ui.listeners;

import android.text.method.ScrollingMovementMethod;

import cn.elrenia.calltime.MainActivity;

/**
 * 文本滚动方法类
 * 作用: 为 TextView 组件提供滚动功能
 */
public class ScrollMovementMethod extends ScrollingMovementMethod {
    public ScrollMovementMethod(MainActivity activity) {
    }
}
