/*
 * Extends ScrollView so that each scroll event drives MainActivity's list screen, which it reaches
 * through the listener's activity field after casting the listener to ScrollListener. An open
 * panel is collapsed and the app bar and ADqu views are reshown, then, once the viewport reaches
 * the bottom of listLayout, the next page is appended. Which loader runs depends on
 * MainActivity.AppState.mode, and the static AppState fields loading, pageSize and listExhausted
 * gate it. Nothing happens until setOnScrollChangeListener1 supplies a listener.
 */
package cn.elrenia.calltime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import app.ui.listeners.ScrollListener;

import java.util.List;

public class ScrollView1 extends ScrollView {
    public OnScrollListener listener;

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {

            // The listener must be a ScrollListener, or this cast throws on the first scroll.
            MainActivity activity = ((ScrollListener)listener).activity;

            // The app bar and ADqu views are reshown whenever the panel is not GONE, even if the
            // time check below leaves the panel open.
            if (activity.panelLayout.getVisibility() != View.GONE) {
                // The panel is hidden only when more than 1000 ms have passed since
                // AppState.unusedTime, so a scroll sooner than that leaves it open.
                if (System.currentTimeMillis()-MainActivity.AppState.unusedTime > 1000) {
                    try {
                // Any exception is swallowed, including the one raised when no view has focus and
                // getCurrentFocus returns null, so the panel is still hidden afterwards.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                    catch (Exception e) {}
                activity.panelLayout.setVisibility(View.GONE);
                }

                View view = activity.findViewById(R.id.appbarlayout);

                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

                view = activity.findViewById(R.id.ADqu);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            // The loading flag stops a second load from starting while one is in progress, and a
            // pageSize of zero or less turns paging off.
            if (!MainActivity.AppState.loading && MainActivity.AppState.pageSize > 0) {
                // Bottom test: with scrollY 1400, a view height of 600 and a list height of 2000,
                // 1400 + 600 >= 2000 triggers a load.
                if (activity.scrollView.getScrollY() + activity.scrollView.getHeight() >= activity.listLayout
                        .getMeasuredHeight()) {

                    if (MainActivity.AppState.mode == 1
                            || MainActivity.AppState.mode == 8) {

                        if (!MainActivity.AppState.listExhausted) {
                            activity.loadPage();
                        }

                    } else if (MainActivity.AppState.mode == 9) {

                        if (!MainActivity.AppState.listExhausted) {
                            activity.loadContacts();
                        }

                    } else if (MainActivity.AppState.mode == 3) {
                        // Mode 3 pages through overflowList held in memory, and a null or empty
                        // list means there is nothing more to show.
                        if (activity.overflowList != null && activity.overflowList.size() > 0) {
                            MainActivity.AppState.loading = true;
                            for (int i = 0; i < MainActivity.AppState.pageSize; i++) {
                                try {
                                    activity.listLayout.addView(activity.createContactStatsRow(activity.overflowList.get(i)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // keep the items not shown yet for the next page
                            List<MainActivity.ContactStats> rest = null;
                            // With 25 items and a pageSize of 10, rows 0 to 9 are added and rest
                            // keeps 15; with 10 or fewer, rest becomes null and later scrolls add
                            // nothing.
                            if (activity.overflowList.size() > MainActivity.AppState.pageSize) {
                                rest = activity.overflowList.subList(MainActivity.AppState.pageSize,
                                        activity.overflowList.size());
                            }
                            activity.overflowList = rest;
                            MainActivity.AppState.loading = false;
                        }

                    }
                }
            }
        }

    }

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public ScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener1(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * 滑动改变量监听的接口
     *
     */
    public interface OnScrollListener {
    }
}
