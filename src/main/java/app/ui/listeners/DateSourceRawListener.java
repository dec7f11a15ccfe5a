/*
 * The same dialog handler with source code 2.
 */
package app.ui.listeners;

import cn.elrenia.calltime.MainActivity;

/**
 * 数据来源：原始（后台记录的通话状态）
 */
public class DateSourceRawListener extends DateSourceDefaultListener {
    public DateSourceRawListener(MainActivity activity) {
        super(activity, (short) 2);
    }
}
