/*
 * Opens its URL in a viewing app after MainActivity.buildRedirectUrl wraps it; subclasses only fix
 * which URL is used.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.elrenia.calltime.MainActivity;

/**
 * 打开网站链接（经服务器跳转）
 */
public class WebLinkListener implements View.OnClickListener {
    private final MainActivity activity;
    private final String url;

    public WebLinkListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.buildRedirectUrl(url))));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
