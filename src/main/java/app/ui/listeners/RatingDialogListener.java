/*
 * Lets the user set an integer level for one call's note. A click opens a dialog with a text
 * field. Confirming parses the number, updates the star label, and writes the level to beizhu,
 * keyed by the call's date in t0. A non-integer entry only shows a toast, and cancel does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.elrenia.calltime.MainActivity;

/**
 * 设置备注等级
 */
public class RatingDialogListener implements View.OnClickListener {
    private final MainActivity activity;
    private final TextView textView;
    private final long callDate;

    public RatingDialogListener(MainActivity activity, TextView textView, long callDate) {
        this.activity = activity;
        this.textView = textView;
        this.callDate = callDate;
    }

    @Override
    public void onClick(View view) {
        final EditText editText = new EditText(activity);
        editText.setHint("整数,建议-0~100");
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("设置等级，如重要性等")
                .setView(editText);
        builder.setPositiveButton("✔", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int w) {
                String str = editText.getText().toString();
                try {
                    int rating = Integer.parseInt(str);
                    // 0 and -1 show no number, and any other value shows itself: 5 shows "5",
                    // while 0 and -1 both show "".
                    textView.setText(rating != 0 && rating != -1 ? "" + rating : "");
                    // Levels of 0 or more get the lit star and negative ones the unlit star. So 0
                    // shows a blank lit star, -1 a blank unlit star, and -3 shows "-3" on an unlit
                    // star.
                    textView.setBackgroundResource(rating >= 0 ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
                    try {
                        // Creates a row for a call that has none. If the insert fails, the error
                        // is only logged and the update below still runs.
                        activity.mainDb.execSQL("insert into beizhu(t0,dj,beizhus) values(" + callDate + ", " + rating + ", '' )");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sets dj on every row with this t0, so a note that already exists keeps its
                    // text while its level changes.
                    activity.mainDb.execSQL("update or replace beizhu set dj=" + rating + " where t0=" + callDate);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parseInt failure lands here. The dialog still closes, since a positive
                    // button dismisses it.
                    Toast.makeText(activity, "请输入整数，如：-0~100", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("✘", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int w) {
            }
        });
        builder.create().show();
    }
}
