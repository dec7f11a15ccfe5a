/*
 * Checks the lunar-date labels in two places. Typing a date into a time-range field and moving
 * focus away fills the label beside that field. With the lunar setting on, each row's date gains
 * the lunar month and day in brackets, and clicking the date turns that form off and on again.
 */
package cn.elrenia.calltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** Jobs 12 and 13: lunar dates of the time-range fields and of the rows. */
public class LunarDateTest extends AppTestBase {

    private String lunarLabel(int field, int label, String date) {
        EditText edit = (EditText) activity.findViewById(field);
        edit.requestFocus();
        edit.setText(date);
        // Focus moves to the other range field because the label is expected to update only when
        // the edited field loses focus.
        activity.findViewById(field == R.id.editText ? R.id.editText2 : R.id.editText).requestFocus();
        return ((TextView) activity.findViewById(label)).getText().toString();
    }

    @Test
    public void timeRangeFieldsShowTheLunarDateWhenLeft() throws Exception {
        startAgreed();
        menu(R.id.menu_item8);
        // 22 March 2023 is the first day of the leap second month, shown as 2.1 with the 闰 mark.
        // The next case shows that a time after the date leaves the label date-only.
        assertEquals("农历：2023.2.1闰 Wed", lunarLabel(R.id.editText, R.id.textView15, "2023.03.22"));
        assertEquals("农历：2023.2.2 Tue", lunarLabel(R.id.editText, R.id.textView15, "2023.02.21 08:00:00"));
        assertEquals("农历：2024.1.1 Sat", lunarLabel(R.id.editText2, R.id.textView16, "2024.02.10"));
        assertEquals("农历：2023.12.30 Fri", lunarLabel(R.id.editText2, R.id.textView16, "2024.02.09"));
        // 1900.1.1 and 2100.12.1 are the earliest and latest dates checked. The malformed input
        // below must give the same label as 2100.12.31 did just before.
        assertEquals("农历：1900.1.1 Wed", lunarLabel(R.id.editText2, R.id.textView16, "1900.01.31"));
        assertEquals("农历：2100.12.1 Fri", lunarLabel(R.id.editText2, R.id.textView16, "2100.12.31"));
        assertEquals("农历：2100.12.1 Fri", lunarLabel(R.id.editText2, R.id.textView16, "2100.13.45 x"));
    }

    @Test
    public void rowDatesFollowTheLunarSettingAndToggleOnClick() throws Exception {
        startAgreed();
        View row = rows().get(7);
        assertEquals("Sat 2024.02.10 08:00:05", text(row, R.id.textView4));
        menu(R.id.menu_item9);
        assertTrue(prefs().getBoolean("isShowNongli", false));
        row = rows().get(7);
        assertEquals("Sat2024.02.10(1.1)08:00:05", text(row, R.id.textView4));
        assertEquals("Fri2024.02.09(12.30)20:45:00", text(rows().get(8), R.id.textView4));
        click(row.findViewById(R.id.textView4));
        assertEquals("Sat 2024.02.10 08:00:05", text(row, R.id.textView4));
        click(row.findViewById(R.id.textView4));
        assertEquals("Sat2024.02.10(1.1)08:00:05", text(row, R.id.textView4));
    }
}
