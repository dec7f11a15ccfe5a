/*
 * Applies the size typed into the settings field, in pixels, to the column picked through
 * TextSizeClickListener, each time the text changes; empty text, values outside 14 to 800, or no
 * picked column leave every size as it is.
 */
package app.settings.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

import cn.elrenia.calltime.SettingsActivity;

/**
 * 输入的字号（14-800 像素）用到所选栏目上
 */
public class NameFieldTextWatcher implements TextWatcher {
    private final SettingsActivity activity;

    public NameFieldTextWatcher(SettingsActivity activity) {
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
        int size = Integer.parseInt(editable.toString());
        // For example, 13 or 801 returns here, so the view keeps its last valid size while the
        // user is still typing.
        if (size < 14 || size > 800) return;
        // selectedTextView stays null until a column has been picked.
        if (activity.selectedTextView != null)
            activity.selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
