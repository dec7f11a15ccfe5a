/*
 * Feeds MyService telephony broadcasts and then shows the raw source (source 2) to check what it
 * recorded. recordCalls plays three calls in order: an answered incoming call, a missed incoming
 * call and an outgoing call. It then selects the raw source. The tests read the rows before and
 * after idle(), because names are expected to appear only once pending work has run.
 */
package cn.elrenia.calltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 11 and 19: MyService records the call states and looks up names; source 原始 shows them. */
public class MyServiceTest extends AppTestBase {

    /**
     * Broadcasts one phone-state change with an optional caller number, then idles so that it is
     * handled before the next state.
     */
    private void phoneState(String state, String number) {
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    private void recordCalls() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
        // The 1.1 second waits give the answered call about one second of ringing and one of
        // talking. The assertions accept 1 or 2 seconds for each.
        Thread.sleep(1100);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Thread.sleep(1100);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "15011112222");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The outgoing number comes from this broadcast, not from the state changes that follow,
        // which carry no number.
        activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13912345678"));
        idle();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        menu(R.id.menu_item7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only one main-looper task is run here instead of idling. This leaves the name lookups
        // pending, so the first test can see empty names first.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void rawRecordsShowTheCallsWithRingAndTalkTimesAndTheirNames() throws Exception {
        startAgreed();
        recordCalls();
        List<View> rows = rows();
        assertEquals(3, rows.size());
        assertEquals("13912345678", text(rows.get(0), R.id.textView3));
        for (View row : rows) {
            assertEquals("", text(row, R.id.textView2));
        }
        View missed = rows.get(1);
        // The missed call never went off-hook, so it shows 0 seconds of ringing and 00:00:00 of
        // talk.
        assertEquals("w0s,T00:00:00", text(missed, R.id.textView5));
        assertSame(activity.callMissedIcon.getDrawable(), ((ImageView) missed.findViewById(R.id.imageView)).getDrawable());
        View answered = rows.get(2);
        assertTrue(text(answered, R.id.textView5).matches("w[12]s,T00:00:0[12]"));
        assertSame(activity.callInIcon.getDrawable(), ((ImageView) answered.findViewById(R.id.imageView)).getDrawable());

        idle();
        assertEquals("李四", text(rows.get(0), R.id.textView2));
        assertEquals("", text(missed, R.id.textView2));
        assertEquals("张三", text(answered, R.id.textView2));

        click(answered.findViewById(R.id.textView3));
        assertEquals(1, rows().size());
        menu(R.id.menu_item1);
        // The info text lists the record as a comma-separated line ending in CRLF, and a second
        // press of the same menu item clears it.
        assertTrue(activity.infoView.getText().toString().contains(",1,13800138000\r\n"));
        menu(R.id.menu_item1);
        assertEquals("", activity.infoView.getText().toString());
    }

    @Test
    public void rawStatisticsTotalEachNumber() throws Exception {
        startAgreed();
        recordCalls();
        idle();
        menu(R.id.menu_item3);
        List<View> rows = rows();
        assertEquals(3, rows.size());
        // Raw statistics give only out and in pairs of calls and connected calls, with no overall
        // total.
        assertEquals("13912345678(out:1,1 | in:0,0)", text(rows.get(0), R.id.textView6));
        assertEquals("15011112222(out:0,0 | in:1,0)", text(rows.get(1), R.id.textView6));
        assertEquals("13800138000(out:0,0 | in:1,1)", text(rows.get(2), R.id.textView6));
        assertTrue(text(rows.get(2), R.id.textView8).matches("i:[12]s \\| [12]s"));
        idle();
        assertEquals("张三", text(rows.get(2), R.id.textView));
    }
}
