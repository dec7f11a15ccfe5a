/*
 * Opens the address held in args[2] in an external viewer when clicked. By default it uses the
 * host activity's redirect form. Any failure is logged and its message shown as a long toast.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.elrenia.calltime.MainActivity;

/**
 * 打开外部网页链接的点击监听器
 */
public class OpenLinkClickListener implements View.OnClickListener {
	private final MainActivity.HttpRequestTask host;
	private final String[] args;
	
	public OpenLinkClickListener(MainActivity.HttpRequestTask host, String[] args) {
		this.host = host;
		this.args = args;
	}
	
	@Override
	public void onClick(View view) {
		try {
			// An array with fewer than three entries throws here, and the catch below turns that
			// into a toast.
			String httpUrl = host.activity.buildRedirectUrl(args[2]);
			
			// A fourth entry equal to "1" swaps the signed URL for the plain buildLinkUrl form.
			if (args.length > 3 && args[3].equals("1")) {
				httpUrl = host.activity.buildLinkUrl(args[2]);
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
			host.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			String s = e.getMessage();
			Toast.makeText(host.activity, s, Toast.LENGTH_LONG).show();
		}
	}
}
