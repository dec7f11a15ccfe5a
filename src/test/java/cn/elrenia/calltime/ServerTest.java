/*
 * Checks the app's exchanges with its server, which the test's server object answers with canned
 * replies and files. Covered are the setup acknowledgement, text and image ads, a message with an
 * embedded image, the links list and the error shown when no server runs. A test sets server.reply
 * and server.file before the launch that should receive them. Link clicks are checked through
 * assertOpensThroughServer, because every link is expected to go through the server's serv1.php
 * with the target URL attached.
 */
package cn.elrenia.calltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import host.Host;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 14 and 18: the server's replies through its stand-in, ads, links and messages. */
public class ServerTest extends AppTestBase {

    /**
     * Encodes a blank 4x4 PNG. The width of 4 is checked later to prove that the downloaded image
     * is what the message shows.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private void assertOpensThroughServer(String target) {
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://www.portal.example/app/1/serv1.php?app=1,1.0,"));
        // The target must appear URL-encoded as toUrl, directly followed by the sign parameter.
        assertTrue(view.getDataString().contains("&toUrl=" + URLEncoder.encode(target) + "&sign="));
    }

    @Test
    public void setupIsAcknowledgedAndTheNextStartShowsTheSearchPanel() throws Exception {
        // The stand-in answers serv1.php over TLS only: a request in clear text is never acknowledged.
        startAgreed();
        assertTrue(activity.infoView.getText().toString().contains("使用说明"));
        // isSetup becomes true only once the server has acknowledged setup. The next launch then
        // opens with the search panel and without the help text.
        await(() -> prefs().getBoolean("isSetup", false));
        activity = Host.launch().get();
        idle();
        assertEquals(View.VISIBLE, activity.panelLayout.getVisibility());
        assertFalse(activity.infoView.getText().toString().contains("使用说明"));
    }

    @Test
    public void adTextIsShownAndOpensItsLink() throws Exception {
        prefs().edit().putBoolean("isSetup", true).commit();
        startAgreed();
        click(activity.adText);
        // Without a server reply, the ad text links to the default address.
        assertOpensThroughServer("http://www.portal.example/app/Android/CallTime/?from=app1");

        // In the reply, 2 marks a text ad, with its text and link. The next launch shows it and
        // stores the text in the ADs preferences, keyed by the link.
        server.reply("2,新品上市,http://shop.example/new");
        activity = Host.launch().get();
        await(() -> activity.adText.getText().toString().equals("新品上市"));
        click(activity.adText);
        assertOpensThroughServer("http://shop.example/new");
        assertEquals("新品上市", activity.getSharedPreferences("ADs", 0).getString("http://shop.example/new", null));
    }

    @Test
    public void adImageIsDownloadedCachedShownAndOpensItsLink() throws Exception {
        prefs().edit().putBoolean("isSetup", true).commit();
        String image = "http://imgcdn.portal.example/pic/ad.png";
        server.file(image, png());
        server.reply("3," + image + ",http://shop.example/img");
        startAgreed();
        File cached = new File(activity.picDir, "httpimgcdn.portal.examplepicad.png");
        await(() -> cached.length() > 0 && activity.adImage.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.adImage.getVisibility());
        click(activity.adImage);
        assertOpensThroughServer("http://shop.example/img");
    }

    @Test
    public void messageWithImageIsShownStoredAndListed() throws Exception {
        prefs().edit().putBoolean("isSetup", true).putBoolean("agreeXieyi", true).commit();
        String image = "http://imgcdn.portal.example/pic/msg.png";
        server.file(image, png());
        // 4 marks a message, and its HTML body is shown in the ad text with the img tag turned
        // into an ImageSpan.
        server.reply("4,2,<p>停机维护通知<img src='" + image + "'/></p>");
        activity = Host.launch().get();
        await(() -> activity.adText.getText().toString().contains("停机维护通知"));
        await(() -> {
            ImageSpan[] images = ((Spanned) activity.adText.getText()).getSpans(0, activity.adText.length(), ImageSpan.class);
            return images.length == 1 && images[0].getDrawable().getIntrinsicWidth() == 4;
        });

        activity.getSharedPreferences("ADs", 0).edit().putString("http://shop.example/new", "新品上市").commit();
        menu(R.id.menu_item10);
        List<View> rows = rows();
        // The links list is expected to have 7 rows: the website heading first, the stored ad at
        // index 5 and the message last.
        assertEquals(7, rows.size());
        assertEquals("官方网站WebSite", ((TextView) rows.get(0)).getText().toString());
        assertEquals("新品上市", ((TextView) rows.get(5)).getText().toString());
        assertTrue(((TextView) rows.get(6)).getText().toString().contains("停机维护通知"));
        click(rows.get(1));
        assertOpensThroughServer("http://www.portal.example/?from=app1");
        click(rows.get(5));
        assertOpensThroughServer("http://shop.example/new");
    }

    @Test
    public void noServerPrintsTheErrorAndATip() throws Exception {
        server.stop();
        startAgreed();
        await(() -> activity.infoView.getText().toString().contains("IOEx:"));
        String info = activity.infoView.getText().toString();
        // After the IOEx line, a blank line must separate the error from a tip. If there is no
        // blank line, the split leaves no second part and the test fails.
        String tip = info.substring(info.indexOf("IOEx:")).split("\n\n", 2)[1];
        assertTrue(tip.trim().length() > 0);
    }
}
