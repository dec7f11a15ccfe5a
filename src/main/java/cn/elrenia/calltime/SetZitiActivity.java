/*
 * Screen for adjusting the text sizes of four labels and keeping them in the "info"
 * SharedPreferences. onCreate restores each label's size, falling back to its current size, and
 * then attaches listeners for selecting a label, stepping or typing a size, saving, and resetting.
 * Each listener is given the activity itself, and the public view fields are the ones it exposes
 * to them.
 */
package cn.elrenia.calltime;

import androidx.appcompat.app.AppCompatActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.listeners.FontSizeSelectListener;
import app.ui.listeners.FontSizeDecrementListener;
import app.ui.listeners.FontSizeIncrementListener;
import app.ui.listeners.FontSizeTextWatcher;
import app.ui.listeners.SaveFontSizesListener;
import app.ui.listeners.ResetFontSizesListener;

public class SetZitiActivity extends AppCompatActivity {

    /**
     * Not assigned in onCreate, so it stays null until something else sets it.
     */
    public TextView selectedTextView;
    public TextView sizeLabel;
    public EditText sizeInput;
    public Button decreaseButton;
    public Button increaseButton;
    public Button saveButton;
    public Button resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setziti);

        sizeLabel = findViewById(R.id.textView20);
        sizeInput = findViewById(R.id.editText6);
        decreaseButton = findViewById(R.id.button2);
        increaseButton = findViewById(R.id.button3);
        saveButton = findViewById(R.id.button4);
        resetButton = findViewById(R.id.button5);
        // The ids and names are paired by index, and the loop below assumes both arrays hold
        // exactly four entries.
        int[] id = {R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};
        String[] name = new String[]{"姓名", "电话", "时间", "时长"};

        SharedPreferences preferences = this.getSharedPreferences("info", MODE_PRIVATE);
        for (int i = 0; i < 4; i++) {
            TextView textView = findViewById(id[i]);
            // Keys are "TextSizeTV" followed by the view id. getTextSize is in pixels, so the
            // fallback and setTextSize both use pixels, and the cast truncates, for example 42.5
            // to 42.
            int temp = preferences.getInt("TextSizeTV" + id[i], (int) textView.getTextSize());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp);
            textView.setOnClickListener(new FontSizeSelectListener(this, textView, name[i]));
        }
        decreaseButton.setOnClickListener(new FontSizeDecrementListener(this));
        increaseButton.setOnClickListener(new FontSizeIncrementListener(this));
        sizeInput.addTextChangedListener(new FontSizeTextWatcher(this));
        // Save and reset receive the same id array that the preference keys above are built from.
        saveButton.setOnClickListener(new SaveFontSizesListener(this, id));
        resetButton.setOnClickListener(new ResetFontSizesListener(this, id));


    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
