/*
 * Removes the saved text sizes from the "info" preferences so the defaults apply again. Each size
 * is stored under "TextSizeTV" followed by a view id. The listener itself changes no view on
 * screen.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.View;

import cn.elrenia.calltime.SetZitiActivity;

/**
 * 恢复默认的字号
 */
public class ResetFontSizesListener implements View.OnClickListener {
    private final SetZitiActivity activity;
    private final int[] ids;

    public ResetFontSizesListener(SetZitiActivity activity, int[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("info", activity.MODE_PRIVATE).edit();
        for (int i = 0; i < ids.length; i++) {
            // Keys match SaveFontSizesListener, so id 7 gives "TextSizeTV7".
            editor.remove("TextSizeTV" + ids[i]);
        }
        editor.apply();
    }
}
