/*
 * Drives the main screen after the agreement has been accepted, checking what the list shows, what
 * each click starts and what lands in the app's database. Extra call-log records are added with
 * Host.addCall before startAgreed when a test needs more than the 12 rows a plain start shows; one
 * record added later only appears after the data source is chosen again. Each test then clicks
 * rows, menu items, keypad keys and dialog buttons. It reads back row texts, started intents,
 * toasts, preferences and the beizhu and callbak tables.
 */
package cn.elrenia.calltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3-12: the list, a number's records, calling, notes, search, statistics, sort, sources, time range. */
public class MainScreenTest extends AppTestBase {

    /**
     * Scrolls to the list's full height and then idles, so that any loading the scroll sets off
     * has finished before rows are counted.
     */
    private void scrollToBottom() {
        activity.scrollView.scrollTo(0, activity.listLayout.getHeight());
        idle();
    }

    /**
     * Rows without a TextView under this id are skipped, such as a totals row or the log/contacts
     * separator. That way only the number rows are compared.
     */
    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows()) {
            if (row.findViewById(id) instanceof TextView) {
                texts.add(text(row, id));
            }
        }
        return texts;
    }

    /**
     * Each record is dated 2024-01-01 onward, with type 2, 60 seconds and the prefix plus its
     * index. For example, prefix 1880000 with index 19 gives 188000019. All of these are older
     * than the default records, so they sort after them.
     */
    private void addCalls(int count, String numberPrefix) throws Exception {
        for (int i = 0; i < count; i++) {
            Host.addCall(String.format("2024-01-%02d 10:00:00", i + 1), 2, 60, numberPrefix + i, "");
        }
    }

    @Test
    public void listShowsRowsAndLoadsMoreAtTheBottom() throws Exception {
        addCalls(25, "1770000");
        startAgreed();
        // 25 added records plus the 12 defaults make 37. The first page holds 20, one scroll loads
        // the other 17, and a second scroll finds nothing more.
        assertEquals(20, rows().size());
        View newest = rows().get(0);
        assertEquals("15011112222", text(newest, R.id.textView3));
        assertEquals("00:00:00", text(newest, R.id.textView5));
        assertSame(activity.callMissedIcon.getDrawable(), ((ImageView) newest.findViewById(R.id.imageView)).getDrawable());
        View in = rows().get(2);
        assertEquals("张三", text(in, R.id.textView2));
        assertEquals("01:02:05", text(in, R.id.textView5));
        assertTrue(text(in, R.id.textView4).contains("2024.02.14 12:00:00"));
        assertSame(activity.callInIcon.getDrawable(), ((ImageView) in.findViewById(R.id.imageView)).getDrawable());

        scrollToBottom();
        assertEquals(37, rows().size());
        scrollToBottom();
        assertEquals(37, rows().size());
    }

    @Test
    public void numberShowsItsCallsWithTotals() throws Exception {
        startAgreed();
        click(rows().get(2).findViewById(R.id.textView3));
        // Clicking a number turns row 0 into a single totals TextView. The 4 call rows of that
        // number follow it.
        TextView totals = (TextView) rows().get(0);
        assertEquals("总计Total:4次\n呼入 in:3次，通2次，时长:01:04:10，计66分钟\n呼出out:1次，通0次，时长:00:00:00，计0分钟",
                totals.getText().toString());
        assertEquals(List.of("13800138000", "13800138000", "13800138000", "13800138000"), column(R.id.textView3));
    }

    @Test
    public void rowAndHeaderIconsCall() throws Exception {
        startAgreed();
        View row = rows().get(0);
        click(row.findViewById(R.id.imageView));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:15011112222", dial.getDataString());
        click(row.findViewById(R.id.imageView2));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:15011112222", call.getDataString());
        // The header row's call icon with no number typed is expected to open the dialer without
        // any data.
        click(activity.currentRow.findViewById(R.id.imageView2));
        Intent empty = nextStarted();
        assertEquals(Intent.ACTION_DIAL, empty.getAction());
        assertNull(empty.getData());
    }

    /**
     * Searches depth first and returns the first EditText found, or null. This finds the rating
     * dialog's input field without knowing its id.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void noteIsSavedRatedShownAndDeleted() throws Exception {
        startAgreed();
        View row = rows().get(1);
        TextView noteButton = (TextView) row.findViewById(R.id.textView17);
        click(noteButton);
        EditText note = (EditText) row.findViewById(R.id.editText4);
        View buttons = row.findViewById(R.id.layoutbeizhubtns);
        // The save and delete buttons stay hidden until the note field itself is clicked, and
        // saving hides them again.
        assertEquals(View.GONE, buttons.getVisibility());
        click(note);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        note.setText("回电话");
        click(row.findViewById(R.id.imageView7));
        assertEquals(View.GONE, buttons.getVisibility());

        click(row.findViewById(R.id.imageView8));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("5");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The rating entered in the dialog replaces the note button's label. It is stored in
        // beizhu.dj next to the note text.
        assertEquals("5", noteButton.getText().toString());
        Cursor saved = activity.mainDb.rawQuery("select dj, beizhus from beizhu", null);
        saved.moveToFirst();
        assertEquals(5, saved.getInt(0));
        assertEquals("回电话", saved.getString(1));
        saved.close();

        MainActivity.refreshStatic(activity, "");
        View reloaded = rows().get(1);
        assertEquals("5", text(reloaded, R.id.textView17));
        click(reloaded.findViewById(R.id.textView17));
        assertEquals("回电话", text(reloaded, R.id.editText4));
        click(reloaded.findViewById(R.id.imageView6));
        // After deleting, the label is a single space, not an empty string, and the beizhu table
        // is empty.
        assertEquals(" ", text(reloaded, R.id.textView17));
        Cursor gone = activity.mainDb.rawQuery("select count(*) from beizhu", null);
        gone.moveToFirst();
        assertEquals(0, gone.getInt(0));
        gone.close();
    }

    @Test
    public void keypadSearchesTheLogThenTheContacts() throws Exception {
        startAgreed();
        // Opening the keypad hides the app bar and the ad area.
        click(activity.currentRow.findViewById(R.id.textView17));
        assertEquals(View.VISIBLE, activity.panelLayout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appbarlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ADqu).getVisibility());
        EditText field = (EditText) activity.findViewById(R.id.editText3);
        for (int id : new int[]{R.id.bhpbtn1, R.id.bhpbtn3, R.id.bhpbtn8, R.id.bhpbtn9}) {
            click(activity.findViewById(id));
        }
        assertEquals("1389", field.getText().toString());
        // imageView9 removes the last digit, so 1389 becomes 138.
        click(activity.findViewById(R.id.imageView9));
        assertEquals("138", field.getText().toString());
        assertEquals(List.of("13800138000", "13800138000", "13800138000", "13800138000"), column(R.id.textView3));
        List<View> rows = rows();
        // The 4 log rows that match 138 are followed by a separator row at index 4 and then one
        // contact row. That contact row holds a name TextView and a number TextView, making 6 rows
        // in all.
        assertEquals("上述是通话记录，下述是联系人", ((TextView) rows.get(4)).getText().toString());
        LinearLayout contact = (LinearLayout) rows.get(5);
        assertEquals("张三", ((TextView) contact.getChildAt(0)).getText().toString());
        assertEquals("13800138000", ((TextView) contact.getChildAt(1)).getText().toString());
        assertEquals(6, rows.size());

        click(activity.findViewById(R.id.bhpbtncall));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:138", call.getDataString());

        // A long press clears the whole field, which brings back all 12 rows.
        activity.findViewById(R.id.imageView9).performLongClick();
        idle();
        assertEquals("", field.getText().toString());
        assertEquals(12, rows().size());

        // imageView4 swaps the keypad for text entry, so a name such as 李 can be searched.
        // Pressing it again restores the keypad and makes the field unfocusable.
        click(activity.findViewById(R.id.imageView4));
        assertEquals(View.GONE, activity.findViewById(R.id.include_bohaopan).getVisibility());
        assertTrue(field.isFocused());
        field.setText("李");
        idle();
        assertEquals(List.of("13912345678", "13912345678", "13912345678"), column(R.id.textView3));
        click(activity.findViewById(R.id.imageView4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_bohaopan).getVisibility());
        assertFalse(field.isFocusable());
    }

    @Test
    public void dedupeListsEachNumberOnceAndScrollClosesThePanel() throws Exception {
        startAgreed();
        click(activity.currentRow.findViewById(R.id.textView17));
        click(activity.findViewById(R.id.bhpbtn1));
        click(activity.findViewById(R.id.checkBoxQuchong));
        // With the dedupe box ticked, the prefix 1 lists each matching number once, in the list's
        // order.
        assertEquals(List.of("15011112222", "13912345678", "13800138000", "02187654321", "10086"), column(R.id.textView3));

        // unusedTime is set to 0 before the scroll that is expected to close the keypad panel and
        // show the app bar and ad area again.
        MainActivity.AppState.unusedTime = 0;
        activity.scrollView.scrollTo(0, 1);
        idle();
        assertEquals(View.GONE, activity.panelLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbarlayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ADqu).getVisibility());
    }

    @Test
    public void statisticsShowTotalsThenTheRestOnScroll() throws Exception {
        addCalls(20, "1880000");
        startAgreed();
        menu(R.id.menu_item3);
        List<View> rows = rows();
        assertEquals(20, rows.size());
        // 20 new numbers plus the 5 default numbers make 25. Of these, 2 have contact names and 23
        // do not.
        assertEquals("总计电话25个", text(rows.get(0), R.id.textView));
        // The pairs read as calls and connected calls. There are 32 calls in all (12 + 20), of
        // which 25 are outgoing (5 + 20) and 7 are incoming.
        assertEquals("total(总:32,28 |out:25,24 | in:7,4)", text(rows.get(0), R.id.textView6));
        assertEquals("有名字联系人2个", text(rows.get(1), R.id.textView));
        assertEquals("无名未知电话23个", text(rows.get(2), R.id.textView));
        View zhang = rows.get(3);
        // For 13800138000 this gives 4 calls with 2 connected: 1 outgoing with none connected, and
        // 3 incoming with 2 connected. This matches the totals row checked earlier.
        assertEquals("13800138000(总:4,2 |out:1,0 | in:3,2)", text(zhang, R.id.textView6));
        TextView in = (TextView) zhang.findViewById(R.id.textView8);
        assertEquals("i:01:04:10", in.getText().toString());
        // Each click changes the format of the same incoming time: 01:04:10, then 3850 s, then 64
        // m 10 s.
        click(in);
        assertEquals("i:3850s", in.getText().toString());
        click(in);
        assertEquals("i:64m10s", in.getText().toString());

        scrollToBottom();
        // The first page shows 3 header rows and 17 numbers. After scrolling, 3 header rows and
        // all 25 numbers are shown, and the last one is 188000019 with its single connected call.
        assertEquals(28, rows().size());
        assertEquals("188000019(总:1,1 |out:1,1 | in:0,0)", text(rows().get(27), R.id.textView6));

        click(rows().get(3).findViewById(R.id.imageView3));
        assertEquals("tel:13800138000", nextStarted().getDataString());
        // Clicking a number in the statistics opens its own records, which are the 4 calls checked
        // above.
        click(rows().get(3).findViewById(R.id.textView6));
        assertEquals(4, column(R.id.textView3).size());
    }

    @Test
    public void sortOrderTurns() throws Exception {
        startAgreed();
        // The first press is expected to put the oldest record first, and the second press the
        // newest.
        menu(R.id.menu_item2);
        assertTrue(text(rows().get(0), R.id.textView4).contains("2024.02.08 09:15:00"));
        menu(R.id.menu_item2);
        assertTrue(text(rows().get(0), R.id.textView4).contains("2024.02.16 07:55:00"));
    }

    /**
     * Opens the data-source dialog and presses one of its three buttons.
     */
    private void chooseSource(int button) {
        menu(R.id.menu_item7);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    /**
     * Counts the rows copied into the app's own callbak table.
     */
    private int keptCalls() {
        Cursor cursor = activity.mainDb.rawQuery("select count(*) from callbak", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void dataSourcesDefaultKeptAndRaw() throws Exception {
        startAgreed();
        // The copy runs after start, so the test waits until all 12 default records are in
        // callbak.
        await(() -> keptCalls() == 12);
        // The neutral button selects source 0, which is also stored as datefrom 0.
        chooseSource(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, MainActivity.AppState.dateSource);
        assertEquals(0, prefs().getInt("datefrom", 1));
        assertEquals(12, rows().size());

        Host.addCall("2024-03-01 08:00:00", 1, 30, "13700000000", "");
        chooseSource(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("13700000000", text(rows().get(0), R.id.textView3));
        // After every call-log record is deleted, source 0 still lists 13 rows. This shows it
        // reads the kept copy, which by now includes the record added above.
        RuntimeEnvironment.getApplication().getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, null, null);
        MainActivity.refreshStatic(activity, "");
        assertEquals(13, rows().size());

        // The positive button reads the now-empty call log directly, so the list is empty.
        chooseSource(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("datefrom", 0));
        assertEquals(0, rows().size());

        // The negative button selects the raw source 2 without changing the stored datefrom and
        // shows the help text.
        chooseSource(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, MainActivity.AppState.dateSource);
        assertEquals(1, prefs().getInt("datefrom", 0));
        assertTrue(activity.infoView.getText().toString().contains("使用说明"));
    }

    private void setRange(String start, String end) {
        menu(R.id.menu_item8);
        ((EditText) activity.findViewById(R.id.editText)).setText(start);
        ((EditText) activity.findViewById(R.id.editText2)).setText(end);
        // The button applies the range typed into the two fields.
        click(activity.findViewById(R.id.button));
    }

    @Test
    public void timeRangeLimitsEveryListAndWrongInputIsRefused() throws Exception {
        startAgreed();
        setRange("2024.02.10", "2024.02.12 23:59:59");
        // Child 1 of the list is a notice that only the chosen range is shown. The 4 records from
        // 10 to 12 February follow it.
        assertTrue(((TextView) activity.listLayout.getChildAt(1)).getText().toString().startsWith("本次仅显示下列区间数据"));
        assertEquals(List.of("02187654321", "13800138000", "10086", "13912345678"), column(R.id.textView3));
        menu(R.id.menu_item3);
        assertEquals("total(总:4,3 |out:1,1 | in:3,2)", text(rows().get(0), R.id.textView6));
        menu(R.id.menu_item3);

        // An end before the start is refused with its own toast. A date written with slashes gets
        // the general error toast.
        setRange("2024.02.12", "2024.02.10");
        assertEquals("设置错误：结束时间<开始时间！", ShadowToast.getTextOfLatestToast());
        setRange("2024/02/12", "");
        assertEquals("时间设置错误！", ShadowToast.getTextOfLatestToast());
        // Reloading still shows 4 rows, so the refused inputs left the earlier range in force.
        MainActivity.refreshStatic(activity, "");
        assertEquals(4, rows().size());
    }
}
