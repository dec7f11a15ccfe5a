/*
 * Wraps MainActivity.syncCallLogStatic in a Runnable so it can be handed to a thread or a handler;
 * it holds only the activity it was given.
 */
package app.ui.listeners;

import cn.elrenia.calltime.MainActivity;

/**
 * 后台把系统通话记录中的新记录同步到本APP的长存记录
 */
public class BackgroundSyncRunnable implements Runnable {
    private final MainActivity activity;

    public BackgroundSyncRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.syncCallLogStatic(activity);
    }
}
