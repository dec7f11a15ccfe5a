/*
 * Robolectric tests of the two screens that size the list's columns. A shared helper drives the
 * phone-column controls through clamping, empty input and a typed value, then saves. Each test
 * relaunches the main activity to check that the list shows the saved size, page size and lunar
 * setting, and then checks that the reset buttons clear them.
 */
package cn.elrenia.calltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 16 and 17: the font-size screen and the settings screen, and the main list that follows them. */
public class FontSizeTest extends AppTestBase {

    /**
     * Takes the intent the main activity just started, checks that it targets the expected screen
     * class, and builds that screen from the intent.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Picks the phone field (14 px), steps its size -, +, +, -, types 13 (refused), clears it and steps
     * - and + (nothing changes), types 30, and saves.
     */
    private void sizePhoneField(Activity screen, int saveButton) {
        TextView phone = (TextView) screen.findViewById(R.id.textView3);
        EditText size = (EditText) screen.findViewById(R.id.editText6);
        click(phone);
        assertEquals("电话", ((TextView) screen.findViewById(R.id.textView20)).getText().toString());
        assertEquals("14", size.getText().toString());
        // At 14, minus would give 13, which is refused, so the field stays "14".
        click(screen.findViewById(R.id.button2));
        assertEquals("14", size.getText().toString());
        click(screen.findViewById(R.id.button3));
        click(screen.findViewById(R.id.button3));
        click(screen.findViewById(R.id.button2));
        // +1, +1, -1 from 14 leaves 15, and the watcher applied each step to the column.
        assertEquals(15, (int) phone.getTextSize());
        size.setText("13");
        // 13 is below the range, so the column keeps 15.
        assertEquals(15, (int) phone.getTextSize());
        size.setText("");
        click(screen.findViewById(R.id.button2));
        click(screen.findViewById(R.id.button3));
        // Both buttons return early on empty text, so the field stays empty.
        assertEquals("", size.getText().toString());
        size.setText("30");
        assertEquals(30, (int) phone.getTextSize());
        click(screen.findViewById(saveButton));
        // The key ends in the phone column's resource id.
        assertEquals(30, prefs().getInt("TextSizeTV2131296610", 0));
    }

    @Test
    public void fontScreenSizesAFieldThatTheListThenUsesAndResets() throws Exception {
        startAgreed();
        menu(R.id.action_settings);
        SetZitiActivity screen = open(SetZitiActivity.class);
        sizePhoneField(screen, R.id.button4);

        activity = Host.launch().get();
        idle();
        // The relaunched list applies the saved size to the phone column of its rows.
        assertEquals(30, (int) ((TextView) rows().get(0).findViewById(R.id.textView3)).getTextSize());

        // The font screen's reset button then removes the stored key.
        click(screen.findViewById(R.id.button5));
        assertFalse(prefs().contains("TextSizeTV2131296610"));
    }

    @Test
    public void settingsScreenSizesPagesAndLunarDates() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty calls on consecutive days, each from a different number, so the list has rows
            // to page through.
            Host.addCall(String.format("2024-01-%02d 10:00:00", i + 1), 2, 60, "1880000" + i, "");
        }
        startAgreed();
        // Clicking the header's name column opens the settings screen.
        click(activity.currentRow.findViewById(R.id.textView2));
        SettingsActivity screen = open(SettingsActivity.class);
        sizePhoneField(screen, R.id.button4);
        EditText pageSize = (EditText) screen.findViewById(R.id.editTextNumber);
        assertEquals("20", pageSize.getText().toString());
        // 101 is above 100, so nothing is stored.
        pageSize.setText("101");
        assertFalse(prefs().contains("FenyeNperpage"));
        // 25 is in range and is stored, and clicking the switch turns lunar dates on.
        pageSize.setText("25");
        Switch lunar = (Switch) screen.findViewById(R.id.switch1);
        click(lunar);

        activity = Host.launch().get();
        idle();
        // The relaunched list now uses the stored page size of 25.
        assertEquals(25, rows().size());
        assertEquals(30, (int) ((TextView) rows().get(0).findViewById(R.id.textView3)).getTextSize());
        // With lunar display on, the time column shows the lunar month and day in parentheses
        // after the solar date.
        assertEquals("Fri2024.02.16(1.7)07:55:00", text(rows().get(0), R.id.textView4));

        screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh settings screen reads back both saved values.
        assertTrue(((Switch) screen.findViewById(R.id.switch1)).isChecked());
        assertEquals("25", ((EditText) screen.findViewById(R.id.editTextNumber)).getText().toString());
        // button6 resets the page size to 20 and turns lunar display off in both the fields and
        // the preferences; button5 then clears the saved font size.
        click(screen.findViewById(R.id.button6));
        assertEquals("20", ((EditText) screen.findViewById(R.id.editTextNumber)).getText().toString());
        assertFalse(((Switch) screen.findViewById(R.id.switch1)).isChecked());
        assertEquals(20, prefs().getInt("FenyeNperpage", 0));
        assertFalse(prefs().getBoolean("isShowNongli", true));
        click(screen.findViewById(R.id.button5));
        assertFalse(prefs().contains("TextSizeTV2131296610"));
    }
}
