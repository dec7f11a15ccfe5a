/*
 * Saves the current pixel text size of each listed view to the "info" preferences. Each size goes
 * under "TextSizeTV" followed by the view's id, the same keys that ResetFontSizesListener removes.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import cn.elrenia.calltime.SetZitiActivity;

/**
 * 保存本次的字号更改到文件
 */
public class SaveFontSizesListener implements View.OnClickListener {
    private final SetZitiActivity activity;
    private final int[] sizeIds;

    public SaveFontSizesListener(SetZitiActivity activity, int[] sizeIds) {
        this.activity = activity;
        this.sizeIds = sizeIds;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("info", activity.MODE_PRIVATE).edit();
        for (int i = 0; i < sizeIds.length; i++) {
            // Each id must resolve to a TextView in the activity's layout.
            TextView v = (TextView) activity.findViewById(sizeIds[i]);
            // The size is cast to int, so 15.75px is saved as 15.
            editor.putInt("TextSizeTV" + sizeIds[i], (int) v.getTextSize());
        }
        editor.apply();
    }
}
