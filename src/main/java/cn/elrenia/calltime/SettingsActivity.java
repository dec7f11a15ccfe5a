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

    public TextView labelView;
    public TextView textView20;
    public EditText editText;
    public Button button1;
    public Button button2;
    public Button button3;
    public Button button4;
    public Button button5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        textView20=(TextView) findViewById(R.id.textView20);
        editText=(EditText) findViewById(R.id.editText6);

        // Field numbers run one below the layout ids.
        button1=(Button) findViewById(R.id.button2);
        button2=(Button) findViewById(R.id.button3);
        button3=(Button) findViewById(R.id.button4);
        button4=(Button) findViewById(R.id.button5);
        button5=(Button) findViewById(R.id.button6);

        // resids and TVnames are parallel arrays, so both must keep four entries to match the
        // loop.
        int[] resids={R.id.textView2,R.id.textView3,R.id.textView4,R.id.textView5};
        String[] TVnames=new String[]{"姓名","电话","时间","时长"};
        SharedPreferences sp=getSharedPreferences("info",MODE_PRIVATE);
        //恢复保存的字体大小
        for(int i=0;i<4;i++){
            TextView textView=(TextView) findViewById(resids[i]);
            // Sizes are stored in pixels under "TextSizeTV" plus the view's id. With nothing
            // saved, the layout's current size is kept, truncated to whole pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,sp.getInt("TextSizeTV"+resids[i],(int) textView.getTextSize()));
            textView.setOnClickListener(new TextSizeClickListener(this,textView,TVnames[i]));
        }
        button1.setOnClickListener(new FirstButtonClickListener(this));
        button2.setOnClickListener(new SecondButtonClickListener(this));
        editText.addTextChangedListener(new NameFieldTextWatcher(this));
        // These listeners get the same preferences and ids as the loop, so they share its size
        // keys.
        button3.setOnClickListener(new ThirdButtonClickListener(this, sp, resids));
        button4.setOnClickListener(new FourthButtonClickListener(this, sp, resids));

        button5.setOnClickListener(new FifthButtonClickListener(this, sp));
        EditText editText0=(EditText) findViewById(R.id.editTextNumber);
        // Concatenating with "" makes a String, because setText with a bare int would be read as a
        // resource id. The field is filled before its watcher is attached, so this initial value
        // does not trigger PageCountTextWatcher.
        editText0.setText(""+sp.getInt("FenyeNperpage",20));
        editText0.addTextChangedListener(new PageCountTextWatcher(this, sp));

        Switch switch1=(Switch) findViewById(R.id.switch1);
        switch1.setChecked(sp.getBoolean("isShowNongli", false));
        switch1.setOnCheckedChangeListener(new SwitchCheckedListener(this, sp));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    
}
