/*
 * Opens the calendar app's new-event screen when a view is clicked. The event title is built from
 * the contact name and phone number that were fixed at construction.
 */
package app.ui.listeners;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import cn.elrenia.calltime.MainActivity;

/**
 * 将号码添加为日历事件
 */
public class AddCalendarEventListener implements View.OnClickListener {
    private final MainActivity activity;
    private final String name;
    private final String phone;

    public AddCalendarEventListener(MainActivity activity, String name, String phone) {
        this.activity = activity;
        this.name = name;
        this.phone = phone;
    }

    @Override
    public void onClick(View view) {
        // The title is "tel:", then the name and a comma if the name is non-empty, then the
        // number. Name "N" with phone "123" gives "tel:N,123". A null or empty name gives
        // "tel:123".
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, new StringBuilder().append("tel:").append(name != null && !name.equals("") ? name + "," : "").append(phone).toString());
        activity.startActivity(intent);
    }
}
