/*
 * A dialog choice that sets the data source to code 0; the inherited onClick does the work.
 */
package app.ui.listeners;

import cn.elrenia.calltime.MainActivity;

/**
 * 数据来源：长存（本APP保存的通话记录）
 */
public class DateSourceCacheListener extends DateSourceDefaultListener {
    public DateSourceCacheListener(MainActivity activity) {
        super(activity, (short) 0);
    }
}
