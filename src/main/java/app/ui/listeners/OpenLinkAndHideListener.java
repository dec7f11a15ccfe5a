/*
 * Opens a URL in an external viewer on click, in either the activity's redirect form or its plain
 * link form. Afterwards it hides the clicked view if that view is taller than a fifth of the
 * screen. Any exception is logged and its message shown as a long toast.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.elrenia.calltime.MainActivity;

/**
 * 打开外部网页链接，并在被点击的视图过高时将其隐藏
 */
public class OpenLinkAndHideListener implements View.OnClickListener {
	private final MainActivity.HttpRequestTask host;
	private final String url;
	private final String[] args;
	
	public OpenLinkAndHideListener(MainActivity.HttpRequestTask host, String url, String[] args) {
		this.host = host;
		this.url = url;
		this.args = args;
	}
	
	@Override
	public void onClick(View view) {
		try {
			String httpUrl = host.activity.buildRedirectUrl(url);
			
			// Only a fourth entry equal to "1" picks buildLinkUrl. Shorter arrays keep the
			// redirect form.
			if (args.length > 3 && args[3].equals("1")) {
				httpUrl = host.activity.buildLinkUrl(url);
			}
			
			host.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl)));
			// 高于屏幕五分之一的视图在点击后隐藏
			if (view.getHeight() > host.activity.getResources().getDisplayMetrics().heightPixels / 5) {
				// INVISIBLE keeps the view's space, so nearby views do not move. On a 2000px-high
				// screen, a 401px view is hidden and a 400px view stays.
				view.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String s = e.getMessage();
			Toast.makeText(host.activity, s, Toast.LENGTH_LONG).show();
		}
	}
}
