/*
 * Removes a call's note from the beizhu table in the activity's mainDb, matching rows by the
 * call's date value in t0. It then resets the note label to the blank edit look and hides the note
 * layout.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elrenia.calltime.MainActivity;

/**
 * 删除备注
 */
public class DeleteNoteListener implements View.OnClickListener {
    private final MainActivity activity;
    /**
     * Value matched against t0 to find this call's beizhu rows.
     */
    private final long callDate;
    private final TextView textView;
    private final LinearLayout layout;

    public DeleteNoteListener(MainActivity activity, long callDate, TextView textView, LinearLayout layout) {
        this.activity = activity;
        this.callDate = callDate;
        this.textView = textView;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        // Removes every beizhu row for this call, so any stored dj goes with the note.
        activity.mainDb.execSQL("delete from beizhu where t0=" + callDate);
        // A single space plus the edit icon is the no-note look that SaveNoteListener also
        // restores.
        textView.setText(" ");
        textView.setBackgroundResource(android.R.drawable.ic_menu_edit);
        layout.setVisibility(View.GONE);
    }
}
