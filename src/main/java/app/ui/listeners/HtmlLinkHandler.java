/*
 * Supplies images to Html when a server message is rendered. getDrawable turns the image URL into
 * a file name under activity.picDir; if that file exists, it is handed to activity.imageGetter.
 * Otherwise a new thread downloads the image to that file and sends message 3, carrying the
 * message type and HTML, to activity.handler, and null is returned so the text renders without the
 * image for now.
 */
package app.ui.listeners;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;

import cn.elrenia.calltime.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器消息中的图片：已缓存的直接显示；未缓存的在后台下载到图片目录，再让界面重新显示该消息
 */
public class HtmlLinkHandler implements Html.ImageGetter {
    private final MainActivity activity;
    private final int type;
    private final String html;

    public HtmlLinkHandler(MainActivity activity, int type, String html) {
        this.activity = activity;
        this.type = type;
        this.html = html;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // the file name as MainActivity.imageGetter names it
        final File file = new File(activity.picDir + source.replace(":", "").replace("/", ""));
        // imageGetter receives the same source string, so it must derive the same file name as the
        // line above.
        if (file.exists()) {
            return activity.imageGetter.getDrawable(source);
        }
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(source).openConnection();
                    // Five seconds is allowed for connecting; no read timeout is set here.
                    con.setConnectTimeout(5000);
                    // A non-200 answer downloads nothing and sends no message, so the image stays
                    // missing until getDrawable is called again.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    InputStream in = con.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    // The message is sent only after the file is complete, so the re-render that
                    // it asks for finds the file and takes the cached branch.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = type;
                    msg.obj = html;
                    activity.handler.sendMessage(msg);
                } catch (Exception e) {
                    // On any failure the exception is only logged, and no re-render message is
                    // sent.
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
        // null tells Html to leave this image out for the current render.
        return null;
    }
}
