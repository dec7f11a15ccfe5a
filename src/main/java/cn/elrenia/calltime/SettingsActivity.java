/*
 * Builds a settings screen that restores saved display preferences from the private "info"
 * SharedPreferences and wires each control to a listener object. Four labels get their stored text
 * sizes back, and clicking one hands that label to a TextSizeClickListener. The buttons and size
 * field get listeners that take this activity, and some also take the preferences and label ids. A
 * page-count field and a switch are filled from stored values before their listeners are attached.
 */
package cn.elrenia.calltime;

import androidx.appcompat.app.AppCompatActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.settings.listeners.FifthButtonClickListener;
import app.settings.listeners.FirstButtonClickListener;
import app.settings.listeners.FourthButtonClickListener;
import app.settings.listeners.NameFieldTextWatcher;
import app.settings.listeners.PageCountTextWatcher;
import app.settings.listeners.SecondButtonClickListener;
import app.settings.listeners.SwitchCheckedListener;
import app.settings.listeners.TextSizeClickListener;
import app.settings.listeners.ThirdButtonClickListener;

public class SettingsActivity extends AppCompatActivity{

    /**
     * Public so the listener objects, which receive this activity, can reach these views.
     */
    public TextView selectedTextView;
    public TextView sizeLabel;
    public EditText sizeInput;
    public Button decreaseButton;
    public Button increaseButton;
    public Button saveButton;
    public Button resetButton;
    public Button restoreButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        sizeLabel=findViewById(R.id.textView20);
        sizeInput=findViewById(R.id.editText6);

        decreaseButton=findViewById(R.id.button2);
        increaseButton=findViewById(R.id.button3);
        saveButton=findViewById(R.id.button4);
        resetButton=findViewById(R.id.button5);
        restoreButton=findViewById(R.id.button6);

        // These two arrays are parallel and indexed together; each saved size is keyed by its
        // label's resource id.
        int[] resids={R.id.textView2,R.id.textView3,R.id.textView4,R.id.textView5};
        String[] TVnames=new String[]{"姓名","电话","时间","时长"};
        SharedPreferences sp=getSharedPreferences("info",MODE_PRIVATE);
        //恢复保存的字体大小
        for(int i=0;i<4;i++){
            TextView textView=findViewById(resids[i]);
            // getTextSize returns pixels, so the size is applied with COMPLEX_UNIT_PX. With no
            // stored value, the default is the label's current size cast to int, so only a
            // fractional part is dropped.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,sp.getInt("TextSizeTV"+resids[i],(int) textView.getTextSize()));
            textView.setOnClickListener(new TextSizeClickListener(this,textView,TVnames[i]));
        }
        decreaseButton.setOnClickListener(new FirstButtonClickListener(this));
        increaseButton.setOnClickListener(new SecondButtonClickListener(this));
        sizeInput.addTextChangedListener(new NameFieldTextWatcher(this));
        saveButton.setOnClickListener(new ThirdButtonClickListener(this, sp, resids));
        resetButton.setOnClickListener(new FourthButtonClickListener(this, sp, resids));

        restoreButton.setOnClickListener(new FifthButtonClickListener(this, sp));
        EditText pageSizeInput=findViewById(R.id.editTextNumber);
        // Filled before the watcher is added, so the restored value, 20 when unset, does not reach
        // PageCountTextWatcher.
        pageSizeInput.setText(""+sp.getInt("FenyeNperpage",20));
        pageSizeInput.addTextChangedListener(new PageCountTextWatcher(this, sp));

        Switch lunarSwitch=findViewById(R.id.switch1);
        // Checked before its listener is set, so restoring the state does not call
        // SwitchCheckedListener.
        lunarSwitch.setChecked(sp.getBoolean("isShowNongli", false));
        lunarSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, sp));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    
}
