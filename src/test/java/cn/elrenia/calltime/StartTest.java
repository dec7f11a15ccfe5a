/*
 * Covers starting the app and leaving it. On a first start the agreement dialog holds the list
 * back until the user agrees, and cancelling finishes the activity. A start after agreeing goes
 * straight to the 12-row list. Once running, the help and feedback menu items, the back key and
 * the exit menu item are checked.
 */
package cn.elrenia.calltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2 and 15: the agreement on a first start, init, help, feedback, exit and back. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsAgreementAndAgreeStartsTheApp() throws Exception {
        activity = Host.launch().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text area is read through the root view because the two tabs, textView23
        // and textView22, replace its contents.
        View content = dialog.findViewById(R.id.textView24);
        assertTrue(text(content.getRootView(), R.id.textView24).contains("用户协议"));
        click(dialog.findViewById(R.id.textView23));
        assertTrue(text(content.getRootView(), R.id.textView24).contains("隐私政策"));
        click(dialog.findViewById(R.id.textView22));
        assertTrue(text(content.getRootView(), R.id.textView24).contains("用户协议"));
        // Before agreeing, the list holds a single child and no call rows.
        assertEquals(1, activity.listLayout.getChildCount());

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(prefs().getBoolean("agreeXieyi", false));
        String info = activity.infoView.getText().toString();
        // After agreeing, the info text starts with the version line and includes the help text
        // and the name of the default source.
        assertTrue(info.startsWith("本APP版本：1.0\n"));
        assertTrue(info.contains("使用说明"));
        assertTrue(info.contains("默认"));
        assertEquals(12, rows().size());
    }

    @Test
    public void cancelClosesTheApp() throws Exception {
        activity = Host.launch().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("agreeXieyi", false));
    }

    @Test
    public void laterStartGoesStraightToTheList() throws Exception {
        startAgreed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(12, rows().size());
    }

    @Test
    public void helpFeedbackBackAndExit() throws Exception {
        startAgreed();
        activity.infoView.setText("");
        menu(R.id.menu_item4);
        assertTrue(activity.infoView.getText().toString().contains("使用说明"));

        menu(R.id.menu_item6);
        Intent feedback = nextStarted();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertTrue(feedback.getDataString().startsWith("http://www.portal.example/app/fankui.html?app=1,1.0,"));

        activity.panelLayout.setVisibility(View.VISIBLE);
        click(rows().get(0).findViewById(R.id.textView3));
        // Clicking a number switches AppState.mode to 6, the single-number view that the back key
        // leaves.
        assertEquals(6, MainActivity.AppState.mode);
        // One back press is expected to close the visible panel and return to the full default
        // list without the help text.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, activity.panelLayout.getVisibility());
        assertFalse(activity.infoView.getText().toString().contains("使用说明"));
        assertTrue(activity.infoView.getText().toString().contains("默认"));
        assertEquals(12, rows().size());

        menu(R.id.menu_item5);
        // Exiting must stop MyService, unbind the activity's service connection and finish the
        // activity.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity.serviceConnection));
        assertTrue(activity.isFinishing());
    }
}
