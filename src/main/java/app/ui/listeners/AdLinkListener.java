/*
 * Opens a stored ad URL; all of its behaviour comes from WebLinkListener, which routes the URL
 * through the redirect.
 */
package app.ui.listeners;

import cn.elrenia.calltime.MainActivity;

/**
 * 打开已保存广告的链接（经服务器跳转）
 */
public class AdLinkListener extends WebLinkListener {
    public AdLinkListener(MainActivity activity, String url) {
        super(activity, url);
    }
}
