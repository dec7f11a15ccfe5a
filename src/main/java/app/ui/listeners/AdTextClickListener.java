/*
 * A WebLinkListener fixed to the app's home page, passed through the same redirect building as any
 * other link.
 */
package app.ui.listeners;

import cn.elrenia.calltime.MainActivity;

/**
 * 尚无广告时点击广告栏：打开官方网站
 */
public class AdTextClickListener extends WebLinkListener {
    public AdTextClickListener(MainActivity activity) {
        super(activity, "http://www.portal.example/app/Android/CallTime/?from=app1");
    }
}
