/*
 * Resizes the activity's selected TextView as the size input is edited. Only afterTextChanged
 * acts; the other two callbacks are empty.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

import cn.elrenia.calltime.SetZitiActivity;

/**
 * 当修改设置的字号时
 */
public class FontSizeTextWatcher implements TextWatcher {
    private final SetZitiActivity activity;

    public FontSizeTextWatcher(SetZitiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.toString().equals("")) return;
        int s = Integer.parseInt(editable.toString());
        // Values outside 14 to 800 are ignored. A partial entry such as "1" on the way to "16"
        // therefore leaves the size unchanged.
        if (s < 14 || s > 800) return;
        // The size is applied in pixels, the same unit getTextSize reports, so a size that is read
        // and written back stays the same.
        if (activity.selectedTextView != null)
            activity.selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
    }
}
