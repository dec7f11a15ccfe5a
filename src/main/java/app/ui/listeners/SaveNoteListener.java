package app.ui.listeners;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elrenia.calltime.MainActivity;

/**
 * 保存备注到数据库
 */
public class SaveNoteListener implements View.OnClickListener {
    private final MainActivity activity;
    private final EditText input;
    private final long callDate;
    private final TextView textView;
    private final View panel;

    public SaveNoteListener(MainActivity activity, EditText input, long callDate, TextView textView, View panel) {
        this.activity = activity;
        this.input = input;
        this.callDate = callDate;
        this.textView = textView;
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        // Empty text means delete rather than save.
        String beizhus = input.getText().toString();
        if (beizhus != null && !beizhus.equals("")) {
            // The insert gives a call without a note a row with dj 0; its failure is only logged.
            try {
                ContentValues values = new ContentValues();
                values.put("t0", callDate);
                values.put("dj", 0);
                values.put("beizhus", beizhus);
                activity.mainDb.insert("beizhu", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The update then writes the text to every row of this call, so an existing row keeps
            // its dj.
            try {
                ContentValues values = new ContentValues();
                values.put("beizhus", beizhus);
                activity.mainDb.update("beizhu", values, "t0=" + callDate, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A blank note deletes the whole row, rating included.
            activity.mainDb.execSQL("delete from beizhu where t0=" + callDate);
            textView.setText(" ");
            textView.setBackgroundResource(android.R.drawable.ic_menu_edit);
        }
        // The panel closes in both cases.
        panel.setVisibility(View.GONE);
    }
}
