/*
 * A dialog button handler that sets MainActivity's data source to a fixed code: 1 here, and 0 or 2
 * in the two subclasses, which pass their code through the protected constructor.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import cn.elrenia.calltime.MainActivity;

/**
 * 数据来源：默认（系统通话记录）
 */
public class DateSourceDefaultListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final short source;

    public DateSourceDefaultListener(MainActivity activity) {
        this(activity, (short) 1);
    }

    protected DateSourceDefaultListener(MainActivity activity, short source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed does not matter; each listener instance always applies its own
        // code.
        MainActivity.setDateSource(activity, source);
    }
}
