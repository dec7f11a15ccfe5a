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
    private final long contactId;

    public RatingDialogListener(MainActivity activity, TextView textView, long contactId) {
        this.activity = activity;
        this.textView = textView;
        this.contactId = contactId;
    }

    @Override
    public void onClick(View view) {
        final EditText editText = new EditText(activity);
        editText.setHint("整数,建议-0~100");
        // This flag sets no number class, so any text can be typed; parseInt below rejects
        // non-integers.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        AlertDialog.Builder dlBd = new AlertDialog.Builder(activity);
        dlBd.setTitle("设置等级，如重要性等")
                .setView(editText);
        dlBd.setPositiveButton("✔", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int w) {
                String str = editText.getText().toString();
                try {
                    // Empty or non-integer input falls to the outer catch and shows the toast.
                    Integer newi = Integer.parseInt(str);
                    // 0 and -1 show no number. The star follows the sign: 0 gives a lit star, -1
                    // an unlit one.
                    textView.setText(newi != 0 && newi != -1 ? "" + newi : "");
                    textView.setBackgroundResource(newi >= 0 ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
                    try {
                        // Tries to create a row with an empty note; if that fails, the update
                        // below still sets dj.
                        activity.mainDb.execSQL("insert into beizhu(t0,dj,beizhus) values(" + contactId + ", " + newi + ", '' )");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs either way, so new and existing rows both end with this dj.
                    activity.mainDb.execSQL("update or replace beizhu set dj=" + newi + " where t0=" + contactId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "请输入整数，如：-0~100", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dlBd.setNegativeButton("✘", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int w) {
            }
        });
        dlBd.create().show();
    }
}
