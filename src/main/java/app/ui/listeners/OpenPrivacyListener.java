/*
 * Loads the bundled page html/yinsizc.html into the given TextView with MainActivity.loadHtmlInto
 * on each click. The clicked view itself is not used.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import cn.elrenia.calltime.MainActivity;

/**
 * 打开隐私政策
 */
public class OpenPrivacyListener implements View.OnClickListener {
    private final MainActivity activity;
    private final TextView textView;

    public OpenPrivacyListener(MainActivity activity,TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        MainActivity.loadHtmlInto(activity, "html/yinsizc.html", textView);
    }
}
