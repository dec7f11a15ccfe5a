/*
 * Loads the bundled page html/userxieyi.html into the given TextView with
 * MainActivity.loadHtmlInto on each click. The clicked view itself is not used.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import cn.elrenia.calltime.MainActivity;

/**
 * 打开用户协议
 */
public class OpenAgreementListener implements View.OnClickListener {
    private final MainActivity activity;
    private final TextView textView;

    public OpenAgreementListener(MainActivity activity,TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        MainActivity.loadHtmlInto(activity, "html/userxieyi.html", textView);
    }
}
