package cn.elrenia.calltime;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.listeners.AddCalendarEventListener;
import app.ui.listeners.AdLinkListener;
import app.ui.listeners.AdTextClickListener;
import app.ui.listeners.BackgroundSyncRunnable;
import app.ui.listeners.BackspaceClickListener;
import app.ui.listeners.ClearTextLongClickListener;
import app.ui.listeners.DateSourceCacheListener;
import app.ui.listeners.DateSourceDefaultListener;
import app.ui.listeners.DateSourceRawListener;
import app.ui.listeners.DeleteNoteListener;
import app.ui.listeners.DialListener;
import app.ui.listeners.DuplicateCheckListener;
import app.ui.listeners.HideViewListener;
import app.ui.listeners.HtmlLinkHandler;
import app.ui.listeners.ImageDownloadTask;
import app.ui.listeners.KeypadCallListener;
import app.ui.listeners.KeypadDigitListener;
import app.ui.listeners.KeypadToggleListener;
import app.ui.listeners.LunarDate;
import app.ui.listeners.LunarDateFieldFocusListener;
import app.ui.listeners.LunarDateFocusListener;
import app.ui.listeners.OpenAgreementListener;
import app.ui.listeners.OpenLinkAndHideListener;
import app.ui.listeners.OpenLinkClickListener;
import app.ui.listeners.OpenPrivacyListener;
import app.ui.listeners.RatingDialogListener;
import app.ui.listeners.SaveNoteListener;
import app.ui.listeners.ScrollListener;
import app.ui.listeners.ScrollMovementMethod;
import app.ui.listeners.SearchClickListener;
import app.ui.listeners.SearchTextWatcher;
import app.ui.listeners.SettingsClickListener;
import app.ui.listeners.ShowOnFocusListener;
import app.ui.listeners.ShowViewListener;
import app.ui.listeners.TimeRangeClickListener;
import app.ui.listeners.WebLinkListener;
import app.ui.listeners.FinishOnClickListener;
import app.ui.listeners.AgreeDialogListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {
    public TextView infoView;
    public LinearLayout listLayout;
    public TextView adText;
    public ImageView adImage;
    public ImageView callInIcon;
    public ImageView callMissedIcon;
    /**
     * Custom scroll view whose scroll listener is set in onCreate; loadNumberRecords scrolls it
     * back to the top after filling the list.
     */
    public ScrollView1 scrollView;
    public MyService service;
    /**
     * Hidden on first run until the server has confirmed setup (the isSetup preference), shown by
     * init afterwards, and hidden again by the back key.
     */
    public LinearLayout panelLayout;
    /**
     * Header row most recently inflated by setListHeader; its measured height is what
     * AppState.headerHeight and the page size are later based on.
     */
    public RelativeLayout currentRow;
    /**
     * True while syncCallLog copies rows into callbak; refresh polls it so it does not read the
     * backup table halfway through a sync.
     */
    public boolean syncing = false;
    /**
     * Start and end of the chosen time range in epoch milliseconds, where 0 means that side is
     * open; the SQL filters, the raw record filter and the header notice all read them.
     */
    public long startTime = 0L;
    public long endTime = 0L;

    /**
     * Pairs of number and name collected from service replies by updateName; lookupName returns
     * the first pair whose number matches.
     */
    public ArrayList<String[]> nameCache = new ArrayList<>();
    public Messenger serviceMessenger;
    public Messenger replyMessenger;
    /**
     * Numbers asked for before the service was bound; onServiceConnected sends the whole list in
     * one message once a messenger exists.
     */
    public ArrayList<String> pendingNumbers = new ArrayList<>();
    public String versionName = "";
    /**
     * Directory path ending in a slash where pictures are cached, under names made by deleting ':'
     * and '/' from their URLs, so imageGetter and the ad image code find the same files.
     */
    public String picDir = "";

    /**
     * mainDb always lives in internal storage; cacheDb holds server messages and may be the very
     * same object as mainDb when its own file cannot be opened, which is why the close code
     * compares references.
     */
    public SQLiteDatabase mainDb = null;
    public SQLiteDatabase cacheDb = null;
    /**
     * Date keys of rows just added to the list; loadNotes empties it from the front to show each
     * row's note rating.
     */
    public ArrayList<String> loadedIds = new ArrayList<>();
    /**
     * Statistics rows past the first page, kept as a subList view of the full list built by
     * loadStatistics.
     */
    public List<ContactStats> overflowList = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {

        }

        // The cast to LocalBinder only works for a service running in this process. Numbers that
        // lookupName queued before binding go out in a single message with what=3, with replyTo
        // set so the names come back to handler.
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainActivity.this.service = ((MyService.LocalBinder) service).getService();
            MainActivity.this.serviceMessenger = MainActivity.this.service.messenger;
            if (MainActivity.this.pendingNumbers.size() > 0) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = MainActivity.this.pendingNumbers;
                msg.replyTo = MainActivity.this.replyMessenger;
                try {
                    MainActivity.this.serviceMessenger.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives messages from the service and from HttpRequestTask: what=2 carries a
     * number-and-name pair, what=3 carries ad or info content chosen by arg1, what=4 asks for the
     * next page of calls, and what=5 shows a toast.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The payload is a two-element array of number then name, the same shape
                    // lookupName's request expects back.
                    MainActivity.updateName(MainActivity.this, (String[]) msg.obj);
                    return;
                case 3:
                    if (msg.arg1 == 1) {
                        // arg1=1 carries a decoded Bitmap for the ad image.
                        MainActivity.this.adImage.setImageBitmap((Bitmap) msg.obj);
                        return;
                    } else if (msg.arg1 == 2) {

                        // arg1=2 carries an error or info text; after it, one of these fixed HTML
                        // snippets is picked at random and appended, and its img tags are resolved
                        // only from local files through imageGetter.
                        String[] tips = new String[]{"By <a href='http://author.example/?from=app,1'>author.example</a> @ <a href='http://www.portal.example/?from=app,1'><img src='http://imgcdn.portal.example/pic/logo256.gif'/>portal.example</a> <a href='http://www.search.example/?from=app,1'>search.example</a>"
                                ,
                                "<a href='http://www.search.example/?from=app,1'>5家搜索帮咱一起搜，质量好，效率高~</a>",
                                "<a href='http://www.portal.example/urls/?from=app,1'>Portal 网址导航</a>",
                                "本APP遵从<a href='http://portal.example/101/?from=app,1'>《知识应用与回报协议》</a>",
                                "<a href='http://www.portal.example/html/tip.html?from=app1,1'>赏捐tip,donate</a>",
                                "<a href='http://www.portal.example/xinxi/?from=app,1'>信息发布、定制、订阅</a>",
                                "<a href='http://www.portal.example/qiye/?from=app,1'>企业信息化、自动化、生产线定制</a>",
                                "<a href='http://www.portal.example/app/?from=app1'>软件开发定制</a> <a href='http://www.portal.example/liuyan/?from=app1'>留言 反馈</a>",
                                "打开网络，及时获取消息、通知、版本更新等"

                        };
                        try {
                            MainActivity.this.infoView.append("\n" + ((String) msg.obj) + "\n\n");
                            // nextInt(tips.length) yields an index from 0 to length-1, so any
                            // entry can be picked and none is skipped.
                            MainActivity.this.infoView.append(Html.fromHtml(tips[new Random().nextInt(tips.length)], MainActivity.this.imageGetter, null));
                            MainActivity.this.infoView.setLinksClickable(true);
                            // Without LinkMovementMethod the anchors in the appended HTML would
                            // show but not respond to taps.
                            MainActivity.this.infoView.setMovementMethod(LinkMovementMethod.getInstance());
                            MainActivity.this.infoView.append("\n");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        return;
                    } else if (msg.arg1 == 3) {
                        // arg1=3 carries ready HTML for the ad line.
                        String html = (String) msg.obj;
                        // HtmlLinkHandler sits in the ImageGetter position of Html.fromHtml, so it
                        // is what resolves this HTML's img tags.
                        MainActivity.this.adText.setText(Html.fromHtml(html, new HtmlLinkHandler(MainActivity.this, 3, html), null));
                        MainActivity.this.adText.setLinksClickable(true);

                        MainActivity.this.adText.setMovementMethod(LinkMovementMethod.getInstance());
                        return;
                    } else {
                        return;
                    }
                case 4:
                    MainActivity.refreshList(MainActivity.this);
                    return;
                case 5:
                    Toast.makeText(MainActivity.this.getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Maps an img src to a file in picDir by deleting every ':' and '/' from the source text, so a
     * src of "a:/b/c.gif" looks for "abc.gif". Nothing is downloaded here; a missing or unreadable
     * file yields null.
     */
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {


            Drawable drawable = null;
            try {
                String filename = source.replace(":", "").replace("/", "");
                if (!new File(MainActivity.this.picDir + filename).exists()) {
                    return drawable;
                }
                Drawable drawable2 = Drawable.createFromPath(MainActivity.this.picDir + filename);
                if (drawable2 == null) {
                    return drawable2;
                }
                // Html can only draw a drawable that has bounds, so the intrinsic size of the
                // image is used.
                drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
                return drawable2;
            } catch (Exception e) {
                return drawable;
            }


        }
    };


    /**
     * Reads a date typed as year, month, day separated by dots or dashes (dashes become dots),
     * with an optional " HH:mm:ss" part. A space after the first character selects the full
     * pattern; otherwise the date-only pattern gives local midnight. Empty input returns 0, which
     * callers take as an open bound; a parse failure shows a toast and returns -1.
     */
    public static long parseDateInput(MainActivity mainActivity, EditText editText) {
        String value = editText.getText().toString();
        try {
            value = value.trim().replace('-', '.');
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy.MM.dd");
            if (value == null || value.equals("")) {
                return 0;
            }
            return (value.indexOf(' ') > 0 ? simpleDateFormat : simpleDateFormat2).parse(value).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mainActivity.getApplicationContext(), "时间设置错误！", Toast.LENGTH_SHORT).show();
            return -1L;
        }
    }

    /**
     * Stores a name reply, keeping the first name cached for a number, then patches every list row
     * already showing that number. Only rows whose tag_key_1 holds the number match, which
     * createRecordRow and createNumberRow set and createLogRow does not. Children that are not
     * RelativeLayouts fail the cast and are skipped through the catch.
     */
    public static void updateName(MainActivity mainActivity, String[] strArr) {
        boolean flag = false;
        String number = strArr[0];
        String name = strArr[1];
        Iterator<String[]> it = mainActivity.nameCache.iterator();
        while (it.hasNext()) {
            if (it.next()[0].equals(number)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            mainActivity.nameCache.add(new String[]{number, name});
        }
        int counts = mainActivity.listLayout.getChildCount();
        for (int i = 0; i < counts; i++) {
            try {
                RelativeLayout relativeLayout = (RelativeLayout) mainActivity.listLayout.getChildAt(i);
                if (relativeLayout != null) {
                    String tag = (String) relativeLayout.getTag(R.id.tag_key_1);
                    if (tag != null && tag.equals(number)) {
                        // The name view is found by the tag "Name"+number that the row builders
                        // give it.
                        TextView numberView = (TextView) relativeLayout.findViewWithTag("Name" + number);
                        if (numberView != null) {
                            numberView.setText(name);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static pass-throughs like this one let code that holds only a MainActivity reference call
     * its instance methods; dialNumber always asks for a direct call first.
     */
    public static void dialNumber(MainActivity mainActivity, String str) {
        mainActivity.callNumber(str, true);
    }

    public static void refreshStatic(MainActivity mainActivity, String filter) {
        mainActivity.refresh(filter);
    }

    public static void syncCallLogStatic(MainActivity mainActivity) {
        mainActivity.syncCallLog();
    }

    /**
     * Source 0 is the local callbak backup, 1 the system call log and 2 the raw event file. Only 0
     * and 1 are written to preferences, so the raw mode lasts until init restores the saved value.
     * Choosing 0 runs a sync first so the backup holds the newest calls before the list reloads.
     */
    public static void setDateSource(MainActivity mainActivity, short datefrom) {
        AppState.dateSource = datefrom;
        if (datefrom != 2) {
            SharedPreferences.Editor edit = mainActivity.getSharedPreferences("info", MODE_PRIVATE).edit();
            edit.putInt("datefrom", AppState.dateSource);
            edit.apply();
            if (datefrom == 0) {
                mainActivity.syncCallLog();
            }
        }
        mainActivity.refresh("");
    }

    public static void loadHtmlInto(MainActivity mainActivity, String url, TextView textView) {
        mainActivity.loadHtml(url, textView, false);
    }

    /**
     * Lists every call of one number, or of all numbers when it is empty, inside the time range,
     * with a summary block of totals above the rows. With start 1000 and end 2000 the selection
     * becomes "date>=1000 and date<=2000 and number=?". When both bounds are set but start is not
     * before end, a toast is shown and timeRange stays null, so no time filter is applied.
     */
    public static void loadNumberRecords(final MainActivity mainActivity, final String number) {
        try {
            TextView textView;
            Cursor cursor;
            String timeRange = null;
            if (mainActivity.startTime > 0 && mainActivity.endTime > 0 && mainActivity.startTime >= mainActivity.endTime) {
                Toast.makeText(mainActivity.getApplicationContext(), "时间区段设置错误：结束时间<开始时间！", Toast.LENGTH_SHORT).show();
            } else {
                String startCond = null;
                if (mainActivity.startTime > 0) {
                    startCond = "date>=" + mainActivity.startTime;
                }
                String endCond = null;
                if (mainActivity.endTime > 0) {
                    endCond = "date<=" + mainActivity.endTime;
                    timeRange = endCond;
                } else {
                    timeRange = startCond;
                }
                if (mainActivity.startTime > 0 && mainActivity.endTime > 0) {
                    timeRange = startCond + " and " + endCond;
                }
            }
            // Clears the old rows and adds the call-list header; mode 6 keeps loadPage from
            // appending further pages under this list.
            mainActivity.setListHeader(true);
            AppState.showCalls = true;
            AppState.mode = 6;
            String selection = null;
            String[] selectionArgs = null;
            // The number is bound as an argument rather than concatenated, so quotes in it cannot
            // change the query.
            if (number != null && !number.equals("")) {
                selection = "number=?";
                selectionArgs = new String[]{number};
            }
            if (timeRange != null && selection != null) {
                selection = timeRange + " and " + selection;
            } else if (selection == null) {
                selection = timeRange;
            }
            String[] columns = new String[]{"date", "type", "duration", "number", "name"};
            // Both queries ask for the same five columns in the same order, so the row code below
            // reads indexes 0 to 4 the same way for either source.
            cursor = AppState.dateSource == 1 ? mainActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, selection, selectionArgs, null) : mainActivity.mainDb.query("callbak", columns, selection, selectionArgs, null, null, null);
            int inCount = 0;
            int inAnswered = 0;
            int inSeconds = 0;
            int inMinutes = 0;
            int outCount = 0;
            int outSeconds = 0;
            int outMinutes = 0;
            int outConnected = 0;
            textView = new TextView(mainActivity);
            // The summary view is added before the rows and filled with totals after the loop, so
            // it stays at the top of the list.
            textView.setText("总计Total:" + cursor.getCount() + "次\n");
            mainActivity.listLayout.addView(textView);
            // For newest first, the cursor is walked from its last row backwards. On an empty
            // cursor the body still runs once; its read throws, the catch takes it, and no row is
            // added.
            if (AppState.sortDesc) {
                cursor.moveToLast();
                do {
                    try {
                        mainActivity.listLayout.addView(mainActivity.createLogRow(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4)));
                        int type = cursor.getInt(1);
                        int duration = cursor.getInt(2);
                        // Minutes are rounded up per call: 61 s counts as 2, 60 s as 1 and 0 s as
                        // 0.
                        int toMin = duration / 60;
                        if (duration % 60 > 0) {
                            toMin++;
                        }
                        // An incoming row counts as both received and answered; a missed row
                        // raises only the received count, and an outgoing row counts as connected
                        // only when its duration is above zero.
                        if (type == CallLog.Calls.INCOMING_TYPE) {
                            inCount++;
                            inAnswered++;
                            inSeconds += duration;
                            inMinutes += toMin;
                        }
                        if (type == CallLog.Calls.MISSED_TYPE) {
                            inCount++;
                        }
                        if (type == CallLog.Calls.OUTGOING_TYPE) {
                            outCount++;
                            outSeconds += duration;
                            outMinutes += toMin;
                            if (duration > 0) {
                                outConnected++;
                            }
                        }
                        // The date goes to loadedIds so loadNotes can show the note rating on this
                        // row's note button.
                        mainActivity.loadedIds.add(String.valueOf(cursor.getLong(0)));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } while (cursor.moveToPrevious());
            } else {
                while (cursor.moveToNext()) {
                    try {
                        mainActivity.listLayout.addView(mainActivity.createLogRow(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4)));
                        int readType = cursor.getInt(1);
                        int readDuration = cursor.getInt(2);
                        int toMin = readDuration / 60;
                        if (readDuration % 60 > 0) {
                            toMin++;
                        }
                        if (readType == CallLog.Calls.INCOMING_TYPE) {
                            inCount++;
                            inAnswered++;
                            inSeconds += readDuration;
                            inMinutes += toMin;
                        }
                        if (readType == CallLog.Calls.MISSED_TYPE) {
                            inCount++;
                        }
                        if (readType == CallLog.Calls.OUTGOING_TYPE) {
                            outCount++;
                            outSeconds += readDuration;
                            outMinutes += toMin;
                            if (readDuration > 0) {
                                outConnected++;
                            }
                        }
                        mainActivity.loadedIds.add(String.valueOf(cursor.getLong(0)));
                    } catch (Exception e22) {
                        e22.printStackTrace();
                    }
                }
            }
            // The totals text reads: received count, answered count, received time, received
            // billed minutes; then the same four values for outgoing calls.
            cursor.close();
            StringBuilder sb = new StringBuilder();
            sb.append("呼入 in:");
            sb.append(inCount);
            sb.append("次，通");
            sb.append(inAnswered);
            sb.append("次，时长:");
            sb.append(mainActivity.formatDuration(inSeconds, 0));
            sb.append("，计");
            sb.append(inMinutes);
            sb.append("分钟\n");
            textView.append(sb.toString());
            textView.append(String.format("呼出out:%d次，通%d次，时长:%s，计%d分钟", outCount, outConnected, mainActivity.formatDuration(outSeconds, 0), outMinutes));
            mainActivity.scrollView.scrollTo(0, 0);
            mainActivity.loadNotes();
        } catch (SecurityException c1) {
            c1.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("程序异常，读取通话记录权限是否已打开？");
            sb.append(c1.getMessage());
            String errmsg = sb.toString();
            Toast.makeText(mainActivity, errmsg, Toast.LENGTH_LONG).show();
            TextView textView = mainActivity.infoView;
            StringBuilder sb1 = new StringBuilder();
            sb1.append("\n");
            sb1.append(errmsg);
            sb1.append("\n");
            textView.append(sb1.toString());
        } catch (Exception e3) {
            e3.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("程序异常，读取通话记录权限是否已打开？");
            sb.append(e3.getMessage());
            String errmsg = sb.toString();
            Toast.makeText(mainActivity, errmsg, Toast.LENGTH_LONG).show();
            TextView textView = mainActivity.infoView;
            StringBuilder sb1 = new StringBuilder();
            sb1.append("\n");
            sb1.append(errmsg);
            sb1.append("\n");
            textView.append(sb1.toString());
        }


    }

    /**
     * Builds the note editor for the call whose date is t0; the beizhu table stores one note and
     * one rating per call date. The buttons stay hidden until the text field gets focus or a tap.
     * textView is the row's note button, handed to the delete, save and rating listeners.
     */
    public static LinearLayout createNoteRow(final MainActivity mainActivity, final long t0, final TextView textView, final String name, final String number) {
        String note = "";
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mainActivity).inflate(R.layout.callbeizhu, null);
        EditText editText = (EditText) linearLayout.findViewById(R.id.editText4);
        View buttons = linearLayout.findViewById(R.id.layoutbeizhubtns);
        // t0 is a long concatenated into the selection; the limit "1" reads at most one note.
        Cursor cursor = mainActivity.mainDb.query("beizhu", new String[]{"beizhus"}, "t0=" + t0, null, null, null, null, "1");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            note = cursor.getString(0);
        }
        cursor.close();
        // A NULL note column comes back as null and is shown as empty text.
        if (note == null) {
            note = "";
        }
        editText.setText(note);
        editText.setOnFocusChangeListener(new ShowOnFocusListener(mainActivity, buttons));
        editText.setOnClickListener(new ShowViewListener(mainActivity, buttons));
        View closeButton = linearLayout.findViewById(R.id.imageView5);
        View deleteButton = linearLayout.findViewById(R.id.imageView6);
        View saveButton = linearLayout.findViewById(R.id.imageView7);
        View rateButton = linearLayout.findViewById(R.id.imageView8);
        View calendarButton = linearLayout.findViewById(R.id.imageView10);
        closeButton.setOnClickListener(new HideViewListener(mainActivity, linearLayout));
        deleteButton.setOnClickListener(new DeleteNoteListener(mainActivity, t0, textView, linearLayout));
        saveButton.setOnClickListener(new SaveNoteListener(mainActivity, editText, t0, textView, buttons));
        rateButton.setOnClickListener(new RatingDialogListener(mainActivity, textView, t0));
        calendarButton.setOnClickListener(new AddCalendarEventListener(mainActivity, name, number));
        return linearLayout;
    }


    /**
     * Runs on every onStart after the agreement: asks for permissions, reads the version, chooses
     * first-run help or the control panel, loads display preferences, prepares the picture and
     * cache directories and the cache database, sends a signed request to the server, then writes
     * a date line and loads the list. It relies on onCreate having set infoView, panelLayout and
     * mainDb.
     */
    public final void init() {

        String[] ps = new String[]{
                "android.permission.READ_CALL_LOG",
                "android.permission.READ_CONTACTS",
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_PHONE_NUMBERS",
                "android.permission.CALL_PHONE",
                "android.permission.INTERNET",
                "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        boolean allGranted = true;
        int[] pc = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each permission is checked on its own; a single denied one is enough to request the
        // whole set.
        for (int i = 0; i < ps.length; i++) {
            pc[i] = this.checkCallingOrSelfPermission(ps[i]);
            if (pc[i] == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
            }
        }

        if (!allGranted) {
            ActivityCompat.requestPermissions(this, ps, 1);
        }

        // The permission request answers asynchronously, so this pass runs before any answer and
        // again asks for each permission that is still denied, one at a time.
        for (int i = 0; i < ps.length; i++) {
            pc[i] = this.checkCallingOrSelfPermission(ps[i]);
            if (pc[i] == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{ps[i]}, 1);
            }
        }


        try {
            this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("info", MODE_PRIVATE);
        // isSetup is set only by HttpRequestTask after the server answers "OK" to the setup
        // request; until then the help text is shown instead of the panel.
        boolean init = sharedPreferences.getBoolean("isSetup", false);
        if (!init) {
            this.infoView.setText("本APP版本：" + this.versionName + "\n");
            this.loadHtml("html/shuoming.html", this.infoView, true);
        } else {
            this.panelLayout.setVisibility(View.VISIBLE);
        }
        boolean isShowNongli = sharedPreferences.getBoolean("isShowNongli", false);
        AppState.showLunar = isShowNongli;
        // A missing preference means source 1, the system call log.
        AppState.dateSource = (short) sharedPreferences.getInt("datefrom", 1);
        this.picDir = "";
        // Pictures go to external storage when it is mounted, otherwise to the app's internal
        // files directory; a failed mkdirs is ignored and later shows up as images that are never
        // found.
        if (Environment.getExternalStorageState().equals("mounted")) {
            this.picDir = Environment.getExternalStorageDirectory() + "/appvendor/CallTime/pic/";
        }
        if (this.picDir.equals("")) {
            this.picDir = this.getFilesDir() + "/pic/";
        }
        File picDir = new File(this.picDir);
        if (!picDir.exists()) {
            try {
                picDir.mkdirs();
            } catch (Exception e) {
            }
        }
        // The cache database directory is chosen the same way, and external storage is used only
        // if the directory really exists after mkdirs.
        String staticDir = "";
        boolean sdcard = false;
        if (Environment.getExternalStorageState().equals("mounted")) {
            staticDir = Environment.getExternalStorageDirectory() + "/appvendor/CallTime/";
            File file = new File(staticDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                sdcard = true;
            }
        }
        if (!sdcard || staticDir.equals("")) {
            staticDir = this.getFilesDir() + "/";
        }
        File dir = new File(staticDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // init runs again on every start, so a cache database left open by an earlier run is
        // closed first, unless it is the shared mainDb that onDestroy closes.
        try {
            if (this.cacheDb != null) {
                if (this.cacheDb != this.mainDb) {
                    this.cacheDb.close();
                }
            }
        } catch (Exception e) {
        }
        try {
            // A cacheDb that already points at mainDb stays there; otherwise the separate file
            // 1.db is opened or created.
            if (this.cacheDb != this.mainDb) {
                this.cacheDb = SQLiteDatabase.openOrCreateDatabase(staticDir + "1.db", null);
            }
            this.cacheDb.execSQL("create table if not exists servmsg (t0 Integer primary key, t1 Integer default 0, msgtype Integer default 4, msg text default '')");
        } catch (Exception e3) {
            e3.printStackTrace();
            this.cacheDb = this.mainDb;
        }
        try {
            // The id has the form firstStartMillis_randomLong; the random half is mixed into the
            // signature but sent only with the full setup parameters.
            String id = getOrCreateId();
            String idRand = id.split("_")[1];
            // The query parameter is either app (with the short id) or appsetup (with the full
            // id), and t is the current time in seconds.
            String url = "https://www.portal.example/app/1/serv1.php?" + "t=" + (System.currentTimeMillis() / 1000) + "&app";
            String str;
            if (init) {
                str = url + "=" + buildRequestParams(false);
            } else {
                str = url + "setup=" + buildRequestParams(true);
            }
            // The signature is the MD5 of the complete URL, the random half of the id and a fixed
            // suffix string.
            String signurl = str + "&sign=" + md5(str + idRand + "SIGN_SALT_PLACEHOLDER");
            // The request runs off the UI thread, and HttpRequestTask.onPostExecute handles the
            // reply.
            new HttpRequestTask(1).execute(new String[]{signurl});
        } catch (Exception e5) {
            e5.printStackTrace();
            String errmsg = "网络权限未开或网络未连接？" + e5.getMessage();
            Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
            this.infoView.append("\n" + errmsg + "\n");
        }
        AppState.showCalls = true;
        TextView textView = this.infoView;
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(formatDate(System.currentTimeMillis(), AppState.showLunar));
        // Source 1 gets the default-source label; any other value gets the backup label.
        sb.append(AppState.dateSource == 1 ? "默认" : "长存");
        sb.append("\n");
        textView.append(sb.toString());
        refresh("");
        // Focus goes to the info text, so the search field, which is set unfocusable in onCreate,
        // does not take it.
        this.infoView.requestFocus();
        this.infoView.requestFocusFromTouch();
    }

    /**
     * Loads an HTML file from the app's assets as UTF-8 text into a TextView, either replacing or
     * appending to what is there. The name parameter is reused to hold the file contents. On a
     * read error, or an empty file, the view is left as it was.
     */
    public final void loadHtml(String name, TextView into, boolean append) {
        InputStream open;
        try {
            open = getAssets().open(name);
            name = readStream(open);
            open.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            name = null;
        } catch (Exception e) {
            e.printStackTrace();
            name = null;
        }
        if (name != null && !name.equals("")) {
            Spanned fromHtml = Html.fromHtml(name, this.imageGetter, null);
            if (!append) {
                into.setText(fromHtml);
            } else {
                into.append(fromHtml);
            }
            into.setLinksClickable(true);
            into.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Formats seconds in a style chosen by type % 5, so tapping a view can step the type upward
     * without bounds. For 3725 s: 0 gives "01:02:05", 1 gives "3725s", 2 gives "62m5s", and both 3
     * and 4 give "1h2m5s". Style 4 drops leading zero units and switches to days at 100 hours, so
     * 360000 s gives "4d4h0m0s". Negative input returns null.
     */
    public String formatDuration(int second, int type) {
        if (second < 0) {
            return null;
        } else if (type % 5 == 1) {
            return second + "s";
        } else {
            int sec = second % 60;
            int minutes = second / 60;
            int min = minutes % 60;
            int hours = minutes / 60;
            if (type % 5 == 2) {
                return minutes + "m" + sec + "s";
            } else if (type % 5 == 3) {
                return hours + "h" + min + "m" + sec + "s";
            } else if (type % 5 == 4) {
                if (second < 60) {
                    return sec + "s";
                } else if (minutes < 60) {
                    return minutes + "m" + sec + "s";
                } else if (hours < 100) {
                    return hours + "h" + min + "m" + sec + "s";
                } else {
                    return (hours / 24) + "d" + (hours % 24) + "h" + min + "m" + sec + "s";
                }
            } else {
                StringBuilder s = new StringBuilder();
                // Each unit below 10 gets a leading zero; hours have no upper cap, so 100 hours
                // prints as "100".
                s.append(hours < 10 ? "0" + hours : Integer.valueOf(hours));
                s.append(":");
                s.append(min < 10 ? "0" + min : Integer.valueOf(min));
                s.append(":");
                s.append(sec < 10 ? "0" + sec : Integer.valueOf(sec));
                return s.toString();
            }

        }

    }

    /**
     * Rebuilds calls from the internal file 1.dat, whose lines are "time,type[,number]". Types 1
     * and 3 start an incoming or outgoing call, 2 marks it answered, and 0 marks it ended. type 1
     * shows a debug dump every other call, types below 3 list calls (filtered to one number when
     * filter is set), and 3 lists per-number totals. The AppState source becomes 2, the raw
     * source.
     */
    public final boolean loadRecords(int type, String filter) {
        ArrayList<String> logStrList = new ArrayList<String>();
        try {
            InputStream in = this.openFileInput("1.dat");
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String record = bufferedReader.readLine();
                if (record == null) break;
                logStrList.add(record);
            }
            // A missing file leaves the line list empty; the usage help is then shown because no
            // calls result.
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        ArrayList<LogEntry> callLogEntryList = new ArrayList<>();
        for (String logStr : logStrList) {
            String[] logData = logStr.split(",");
            // A line needs at least two fields and a time field of at least five characters,
            // otherwise it is skipped before parsing.
            if (logData != null && logData.length >= 2 && logData[0] != null && logData[0].length() >= 5 && logData[1] != null && !logData[1].equals("")) {
                LogEntry entry = new LogEntry(logData);
                // LogEntry leaves time 0 or type -1 when parsing fails, so such lines are dropped
                // here.
                if (entry.timeMillis > 0 && entry.type > -1) {
                    // an inverted time range disables the filter
                    if (this.startTime <= 0 || this.endTime <= 0 || this.startTime <= this.endTime) {
                        if (this.startTime > 0 && entry.timeMillis < this.startTime) {
                            continue;
                        }
                        if (this.endTime > 0 && entry.timeMillis > this.endTime) {
                            continue;
                        }
                    }
                    callLogEntryList.add(entry);
                }
            }
        }
        // merge events of the same type logged less than 500 ms apart
        for (int i = 0; i < callLogEntryList.size(); i++) {
            while (i + 1 < callLogEntryList.size() && callLogEntryList.get(i + 1).type == callLogEntryList.get(i).type && callLogEntryList.get(i + 1).timeMillis - callLogEntryList.get(i).timeMillis < 500) {
                try {
                    // An incoming start without a number is the one removed, so a near-duplicate
                    // that carries the number survives; in every other case the later entry is
                    // removed. The while loop then tests the same index again, so a run of three
                    // close duplicates collapses to one.
                    if (callLogEntryList.get(i).type != 1 || callLogEntryList.get(i).number != null) {
                        callLogEntryList.remove(i + 1);
                    } else {
                        callLogEntryList.remove(i);
                    }
                } catch (Exception e5) {
                }
            }
        }
        ArrayList<CallRecord> callRecordList = new ArrayList<>();
        for (LogEntry entry : callLogEntryList) {
            // Record times are whole epoch seconds held in an int.
            int timestampSeconds = (int) (entry.timeMillis / 1000);
            switch (entry.type) {
                case 0:
                case 2:
                    // Answer and end events attach to the newest record that has not ended yet. An
                    // answer event only sets answerSec and leaves the record open; an event with
                    // no open record is ignored.
                    for (int i = callRecordList.size() - 1; i >= 0; i--) {
                        if (callRecordList.get(i).endSec == 0) {
                            if (entry.type == 2) {
                                callRecordList.get(i).answerSec = timestampSeconds;
                            } else {
                                callRecordList.get(i).endSec = timestampSeconds;
                            }
                            break;
                        }
                    }
                    break;
                case 1:
                case 3:
                    CallRecord rec = new CallRecord();
                    rec.incoming = entry.type == 1;
                    rec.startSec = timestampSeconds;
                    rec.number = entry.number;
                    callRecordList.add(rec);
                    break;
            }
        }
        // The info text is cleared on each load; when no call can be rebuilt, the usage help is
        // shown instead.
        this.infoView.setText("");
        if (callRecordList.size() < 1) {
            this.loadHtml("html/shuoming.html", this.infoView, false);
        }
        // The ^= flips dumpDebug and tests the new value, so with type 1 the dump of raw lines,
        // filtered entries and rebuilt calls appears on the first request and is hidden on the
        // next.
        if (type == 1 && (AppState.dumpDebug ^= true)) {
            for (String logStr : logStrList) {
                this.infoView.append(logStr + "\r\n");
            }
            this.infoView.append("-----*************-----\r\n");
            for (LogEntry entry2 : callLogEntryList) {
                this.infoView.append((entry2.timeMillis / 1000) + "," + entry2.type + "," + entry2.number + "\r\n");
            }
            this.infoView.append("-----*************-----\r\n");
            for (CallRecord record2 : callRecordList) {
                this.infoView.append(record2.toLogLine() + "\r\n");
            }
        }
        // The file is read in its written order, oldest first, so newest-first display reverses
        // the list.
        if (AppState.sortDesc) {
            Collections.reverse(callRecordList);
        }

        // Setting the source to 2 makes later refresh calls come back to this method instead of
        // the SQL loaders.
        AppState.dateSource = 2;
        setListHeader(type < 3);
        if (type < 3) {
            AppState.showCalls = true;
            AppState.mode = 2;
            for (CallRecord record3 : callRecordList) {
                if (record3 != null) {
                    try {
                        // With a null filter every call is shown; otherwise only exact number
                        // matches are.
                        if (filter == null || filter.equals(record3.number)) {
                            this.listLayout.addView(this.createRecordRow(record3));
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
            }
        } else if (type == 3) {
            AppState.showCalls = false;
            AppState.mode = 4;
            // Groups calls by number with a linear search, skipping calls that have no number or
            // no start time.
            ArrayList<NumberStats> numberStatsList = null;
            if (callRecordList.size() >= 1) {
                numberStatsList = new ArrayList<NumberStats>();
                for (CallRecord record5 : callRecordList) {
                    if (record5 != null && record5.number != null && !record5.number.equals("") && record5.startSec != 0) {
                        boolean found = false;
                        for (NumberStats stats : numberStatsList) {
                            if (record5.number.equals(stats.number)) {
                                found = true;
                                stats.addRecord(record5);
                                break;
                            }
                        }
                        if (!found) {
                            numberStatsList.add(new NumberStats(record5));
                        }
                    }
                }
            }
            if (numberStatsList != null) {
                for (NumberStats stats2 : numberStatsList) {
                    if (stats2 != null) {
                        try {
                            if (stats2.number != null) {
                                this.listLayout.addView(this.createNumberRow(stats2));
                            }
                        } catch (Exception e62) {
                            e62.printStackTrace();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes every list child except the first, adds a notice when a time range is set, then adds
     * either the call-list header or the statistics header. It also reads the column text sizes
     * into AppState and sets the page size.
     */
    public final void setListHeader(boolean callList) {

        int childCount;
        // The loop stops above index 0, so the first child of listLayout always stays.
        for (childCount = this.listLayout.getChildCount() - 1; childCount > 0; childCount--) {
            this.listLayout.removeViewAt(childCount);
        }
        if (this.startTime > 0 || this.endTime > 0) {
            TextView tv = new TextView(this);
            // formatDate drops a leading 周 from its result when lunar is on, and this text adds
            // that character back in front of each date.
            tv.setText("本次仅显示下列区间数据，若需更改请点右上角“时间区段”设置。\r\n" + (this.startTime > 0 ? "开始时间：周" + formatDate(this.startTime, true) + "\r\n" : "") + (this.endTime > 0 ? "结束时间：周" + formatDate(this.endTime, true) + "\r\n" : ""));
            if (this.startTime >= this.endTime && this.endTime > 0) {
                tv.append("时间区段设置错误！需：开始时间<结束时间\r\n");
            }
            this.listLayout.addView(tv);
        }

        this.currentRow = (RelativeLayout) LayoutInflater.from(this).inflate(callList ? R.layout.layout_call1 : R.layout.call_tongji, null);
        this.listLayout.addView(this.currentRow);


        // Height and bottom are known only after layout, so they are measured in a posted task;
        // the page size below therefore uses the height from an earlier header, or 0 the first
        // time.
        this.currentRow.post(new Runnable() {
            public void run() {
                AppState.headerHeight = MainActivity.this.currentRow.getHeight();
                AppState.headerBottom = MainActivity.this.currentRow.getBottom();
            }
        });


        if (callList) {
            try {
                TextView nameHeader = this.currentRow.findViewById(R.id.textView2);
                ImageView callIcon = this.currentRow.findViewById(R.id.imageView2);
                nameHeader.setOnClickListener(new SettingsClickListener(this));
                callIcon.setOnClickListener(new DialListener(this));
                TextView searchView = (TextView) this.currentRow.findViewById(R.id.textView17);
                searchView.setBackgroundResource(android.R.drawable.ic_menu_search);
                searchView.setOnClickListener(new SearchClickListener(this));
                SharedPreferences preferences = this.getSharedPreferences("info", MODE_PRIVATE);
                // Saved sizes are keyed "TextSizeTV" plus the view id, with the layout's current
                // size in pixels as the default; indexes 0, 1 and 6 get the mean of the name and
                // number sizes.
                AppState.textSizes[2] = (short) preferences.getInt("TextSizeTV" + R.id.textView2, (int) nameHeader.getTextSize());
                AppState.textSizes[3] = (short) preferences.getInt("TextSizeTV" + R.id.textView3, (int) ((TextView) this.currentRow.findViewById(R.id.textView3)).getTextSize());
                AppState.textSizes[4] = (short) preferences.getInt("TextSizeTV" + R.id.textView4, (int) ((TextView) this.currentRow.findViewById(R.id.textView4)).getTextSize());
                AppState.textSizes[5] = (short) preferences.getInt("TextSizeTV" + R.id.textView5, (int) ((TextView) this.currentRow.findViewById(R.id.textView5)).getTextSize());
                AppState.textSizes[6] = AppState.textSizes[1] = AppState.textSizes[0] = (short) ((AppState.textSizes[2] + AppState.textSizes[3]) / 2);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        try {
            // With a header of 100 px on a 2000 px screen, the page size is 2000/100+2 = 22; a
            // zero height gives 20.
            AppState.pageSize = AppState.headerHeight == 0 ? 20 : (getResources().getDisplayMetrics().heightPixels / AppState.headerHeight) + 2;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Values outside 20 to 100 fall back to 20, but the stored FenyeNperpage preference below
        // overrides any of them without this check.
        if (AppState.pageSize < 20 || AppState.pageSize > 100) {
            AppState.pageSize = 20;
        }
        AppState.pageSize = getSharedPreferences("info", MODE_PRIVATE).getInt("FenyeNperpage", AppState.pageSize);
    }

    /**
     * Finds and wires the views, opens the main database and creates its three tables, starts a
     * background sync thread and the service, and creates replyMessenger. The messenger exists
     * before onStart binds, so onServiceConnected and lookupName always have a reply target.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.adText = (TextView) findViewById(R.id.TextViewAD);
        this.adText.setOnClickListener(new AdTextClickListener(this));
        this.adImage = (ImageView) findViewById(R.id.imageViewAD);
        this.callInIcon = (ImageView) findViewById(R.id.imageViewCallIn);
        ImageView callOutIcon = (ImageView) findViewById(R.id.imageViewCallOut);
        this.callMissedIcon = (ImageView) findViewById(R.id.imageViewCallMissed);
        // The cast needs the incoming icon to be a bitmap drawable in the layout; the bitmap is
        // replaced with a copy rotated by 180 degrees.
        Bitmap bitmap = ((BitmapDrawable) this.callInIcon.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setRotate(180);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        this.callInIcon.setImageBitmap(bitmap);

        this.scrollView = (ScrollView1) findViewById(R.id.ScrollView1);

        this.scrollView.setOnScrollChangeListener1(new ScrollListener(this));

        this.infoView = (TextView) findViewById(R.id.textView1);
        this.listLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
        this.panelLayout = (LinearLayout) findViewById(R.id.include_kuang1);
        EditText searchInput = findViewById(R.id.editText3);
        View keypad = findViewById(R.id.include_bohaopan);
        int[] digitIds = new int[]{R.id.bhpbtn0,
                R.id.bhpbtn1,
                R.id.bhpbtn2,
                R.id.bhpbtn3,
                R.id.bhpbtn4,
                R.id.bhpbtn5,
                R.id.bhpbtn6,
                R.id.bhpbtn7,
                R.id.bhpbtn8,
                R.id.bhpbtn9};

        // Every digit button shares one listener type that writes into the search field.
        for (int i = 0; i < digitIds.length; i++) {
            Button digitButton = keypad.findViewById(digitIds[i]);
            digitButton.setOnClickListener(new KeypadDigitListener(this, searchInput));
        }
        ((Button) keypad.findViewById(R.id.bhpbtncall)).setOnClickListener(new KeypadCallListener(this, searchInput));
        ImageView backspaceIcon = findViewById(R.id.imageView9);
        backspaceIcon.setOnClickListener(new BackspaceClickListener(this, searchInput));
        backspaceIcon.setOnLongClickListener(new ClearTextLongClickListener(this, searchInput));
        ((CheckBox) findViewById(R.id.checkBoxQuchong)).setOnCheckedChangeListener(new DuplicateCheckListener(this, searchInput));
        ((ImageView) findViewById(R.id.imageView4)).setOnClickListener(new KeypadToggleListener(this, searchInput, keypad));
        // The search field cannot take focus, so typing goes through the on-screen keypad buttons
        // and the backspace icon.
        searchInput.setFocusable(false);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        String filesDir = this.getFilesDir() + "/";
        File f = new File(filesDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The main database always sits in internal storage, unlike cacheDb, which init may place
        // on external storage.
        this.mainDb = SQLiteDatabase.openOrCreateDatabase(filesDir + "calltime0.db", null);
        // beizhu holds one note (beizhus) and one rating (dj) per call date t0.
        this.mainDb.execSQL("create table if not exists beizhu (t0 Integer primary key, dj Integer default 0, beizhus text default '')");
        // servmsg holds server messages by arrival second t0, with t1 as the expiry second and 0
        // meaning it never expires.
        this.mainDb.execSQL("create table if not exists servmsg (t0 Integer primary key, t1 Integer default 0, msgtype Integer default 4, msg text default '')");
        // callbak copies the system call log, keyed by call date, so a row already there cannot be
        // inserted again.
        this.mainDb.execSQL("create table if not exists callbak (date Integer primary key, type Integer default 0, duration Integer default 0, number text default '', name text default '')");
        new Thread(new BackgroundSyncRunnable(this)).start();
        Intent serviceIntent = new Intent(this, MyService.class);
        startService(serviceIntent);
        this.replyMessenger = new Messenger(this.handler);

    }

    /**
     * Back does not leave the activity: it hides the panel, writes a fresh date line, returns to
     * mode 1, syncs the backup when that is the source, reloads the list and consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        } else {
            if (this.panelLayout.getVisibility() != View.GONE) {
                this.panelLayout.setVisibility(View.GONE);
            }
            this.infoView.setText("");
            TextView textView = this.infoView;
            StringBuilder s = new StringBuilder();
            s.append("\n");
            s.append(formatDate(System.currentTimeMillis(), AppState.showLunar));
            s.append(AppState.dateSource == 0 ? "长存" : "默认");
            s.append("\n");
            textView.append(s.toString());
            AppState.mode = 1;
            if (AppState.dateSource == 0) {
                syncCallLog();
            }
            refresh("");
            return true;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles the menu: raw event dump, sort order, calls or statistics, help, quit, feedback
     * page, source dialog, time range form, lunar dates, link page and settings. Toggles are
     * stored in AppState and followed by refresh.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.menu_item1) {
            if (id == R.id.menu_item2) {
                AppState.sortDesc = !AppState.sortDesc;
                this.refresh("");
            } else if (id == R.id.menu_item3) {
                AppState.showCalls = !AppState.showCalls;
                this.refresh("");
            } else if (id == R.id.menu_item4) {
                this.infoView.setText("本APP版本：" + this.versionName + "\n");
                this.loadHtml("html/shuoming.html", this.infoView, true);
            } else if (id == R.id.menu_item5) {
                // Quitting unbinds and stops the service before finishing; onDestroy tries the
                // unbind again inside a try.
                this.unbindService(this.serviceConnection);
                this.stopService(new Intent(this, MyService.class));
                this.finish();
            } else if (id == R.id.menu_item6) {
                StringBuilder s = new StringBuilder();
                s.append("http://www.portal.example/app/fankui.html?app=1,");
                s.append(this.versionName);
                s.append(",");
                // Only the first-start half of the id goes into the feedback address; the random
                // half is not sent.
                s.append(this.getOrCreateId().split("_")[0]);

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s.toString()));
                this.startActivity(intent);
            } else if (id == R.id.menu_item7) {
                short mode = AppState.dateSource;
                String s = mode == 0 ? "长存" : mode == 1 ? "默认" : "原始";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("请选择显示数据来源模式");
                String msg = "‘默认’为手机系统默认通话记录；\n" +
                        "‘长存’为本APP保存的防丢失通话记录；\n" +
                        "‘原始’为后台原始记录；\n" +
                        "当前模式为‘" + s + "’";
                builder.setMessage(msg);
                DateSourceDefaultListener defaultListener = new DateSourceDefaultListener(this);
                builder.setPositiveButton("默认", defaultListener);
                DateSourceCacheListener cacheListener = new DateSourceCacheListener(this);
                builder.setNeutralButton("长存", cacheListener);
                DateSourceRawListener rawListener = new DateSourceRawListener(this);
                builder.setNegativeButton("原始", rawListener);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (id == R.id.menu_item8) {
                AppState.mode = 5;
                // Mode 5 marks the time range form, so loadPage ignores scroll requests while it
                // is shown; only the first list child is kept.
                for (int i = this.listLayout.getChildCount() - 1; i > 0; i--) {
                    this.listLayout.removeViewAt(i);
                }
                LinearLayout layout_shiduan = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.shiduan, null);
                this.listLayout.addView(layout_shiduan);
                EditText start_et = (EditText) layout_shiduan.findViewById(R.id.editText);
                EditText end_et = (EditText) layout_shiduan.findViewById(R.id.editText2);
                TextView start_tv = (TextView) layout_shiduan.findViewById(R.id.textView15);
                TextView end_tv = (TextView) layout_shiduan.findViewById(R.id.textView16);
                // An existing range is shown in the full pattern, which parseDateInput reads back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                if (this.startTime > 0) {
                    start_et.setText(sdf.format(new Date(this.startTime)));
                }
                if (this.endTime > 0) {
                    end_et.setText(sdf.format(new Date(this.endTime)));
                }
                start_et.setOnFocusChangeListener(new LunarDateFocusListener(this, start_tv));
                end_et.setOnFocusChangeListener(new LunarDateFieldFocusListener(this, end_tv));
                ((Button) layout_shiduan.findViewById(R.id.button)).setOnClickListener(new TimeRangeClickListener(this, start_et, end_et));
            } else if (id != R.id.menu_item9) {
                if (id == R.id.menu_item10) {
                    AppState.mode = 7;
                    int count = this.listLayout.getChildCount();
                    for (int i = count - 1; i > 0; i--) {
                        this.listLayout.removeViewAt(i);
                    }
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.setMargins(10, 10, 10, 10);
                    Map<String, ?> all;
                    int counter;
                    String[][] links = new String[][]{{"官方网站WebSite", "http://www.portal.example/app/Android/CallTime/?from=app1"},
                            {"portal.example", "http://www.portal.example/?from=app1"},
                            {"search.example", "http://search.example/?from=app1"},
                            {"《知识应用与回报协议》", "http://www.portal.example/101/?from=app,1"},
                            {"赏捐tip,donate", "http://www.portal.example/html/tip.html?from=app1,1"}
                    };
                    TextView tv;
                    for (counter = 0; counter < links.length; counter++) {
                        String[] url = links[counter];
                        tv = new TextView(this);
                        tv.setText(url[0]);
                        String furl = url[1];
                        tv.setOnClickListener(new WebLinkListener(this, furl));
                        this.listLayout.addView(tv, p);
                    }
                    // The ADs preferences map a link to its text; HttpRequestTask writes them for
                    // replies of type 2.
                    SharedPreferences adsSp = this.getSharedPreferences("ADs", MODE_PRIVATE);
                    all = adsSp.getAll();
                    count = all.size();
                    for (Object adurl : all.keySet()) {
                        if (adurl instanceof String) {
                            try {
                                String fadurl = (String) adurl;
                                String adstring = (String) all.get(fadurl);
                                tv = new TextView(this);
                                tv.setText(adstring);
                                tv.setOnClickListener(new AdLinkListener(this, fadurl));
                                this.listLayout.addView(tv, p);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Picks messages that never expire (t1=0) or expire in the future, newest
                    // first, at most 50.
                    Cursor cursor = this.cacheDb.query("servmsg", new String[]{"t0", "msgtype", "msg"},
                            "t1=0 or t1>" + (System.currentTimeMillis() / 1000),
                            null, null, null, "t0 desc", "50");
                    if (cursor.getCount() > 0) {
                        ArrayList<String> msgs = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            try {
                                String msg = cursor.getString(2);
                                // A repeated message text is shown once, and only messages of type
                                // 4, the only type the reply code writes, are rendered as HTML.
                                if (!msgs.contains(msg)) {
                                    msgs.add(msg);
                                    tv = new TextView(this);
                                    if (cursor.getInt(1) == 4) {
                                        tv.setText(Html.fromHtml(msg, this.imageGetter, null));
                                        tv.setLinksClickable(true);
                                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                                        this.listLayout.addView(tv, p);
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    cursor.close();
                } else if (id == R.id.action_settings) {
                    startActivity(new Intent(this, SetZitiActivity.class));
                }
            } else {
                // The lunar setting is saved so init restores it on the next start.
                AppState.showLunar = !AppState.showLunar;
                SharedPreferences.Editor edit1 = this.getSharedPreferences("info", MODE_PRIVATE).edit();
                edit1.putBoolean("isShowNongli", AppState.showLunar);
                edit1.apply();
                this.refresh("");
            }
        } else {
            this.loadRecords(1, null);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * The extra is read, but nothing else happens for intents from MyService.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        if (from != null && from.equals("MyService")) {
        }
    }

    /**
     * Runs on every start. A launch from MyService returns before binding or init. Otherwise the
     * service is bound each time, and until the user has agreed, a dialog that cannot be dismissed
     * shows the agreement; its cancel button finishes the activity. Once agreement is stored, init
     * runs directly.
     */
    public void onStart() {
        super.onStart();
        Intent intent = this.getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if (from != null && from.equals("MyService")) {
                return;
            }
        }
        this.bindService(new Intent(this, MyService.class), this.serviceConnection, BIND_AUTO_CREATE);

        SharedPreferences sharedPreferences = this.getSharedPreferences("info", MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("agreeXieyi", false)) {
            View messageView = LayoutInflater.from(this).inflate(R.layout.xieyiyinsizc, null);
            TextView yonghuxieyi = (TextView) messageView.findViewById(R.id.textView22);
            TextView yinsixieyi = (TextView) messageView.findViewById(R.id.textView23);
            TextView agreementText = messageView.findViewById(R.id.textView24);
            yonghuxieyi.setOnClickListener(new OpenAgreementListener(this, agreementText));
            yinsixieyi.setOnClickListener(new OpenPrivacyListener(this, agreementText));
            agreementText.setMovementMethod(new ScrollMovementMethod(this));
            this.loadHtml("html/userxieyi.html", agreementText, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(messageView);
            builder.setCancelable(false);
            AgreeDialogListener dialogListener = new AgreeDialogListener(this);
            builder.setPositiveButton("同意", dialogListener);
            FinishOnClickListener cancelListener = new FinishOnClickListener(this);
            builder.setNegativeButton("取消", cancelListener);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            init();
        }
    }

    public static void initStatic(MainActivity mainActivity) {
        mainActivity.init();
    }

    public static void refreshList(MainActivity mainActivity) {
        mainActivity.loadPage();
    }

    public static void callNumberStatic(MainActivity mainActivity, String number, boolean forceDial) {
        mainActivity.callNumber(number, forceDial);
    }

    public static String formatDateStatic(MainActivity mainActivity, long time, boolean includeLunar) {
        return mainActivity.formatDate(time, includeLunar);
    }

    public static boolean loadRecordsStatic(MainActivity mainActivity, int type, String filter) {
        mainActivity.loadRecords(type, filter);
        return true;
    }

    /**
     * Reads the whole stream as UTF-8 text, appending "\n" after every line, so even a last line
     * without a newline ends with one; the caller closes the stream.
     */
    public static String readStream(InputStream in) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Copies into callbak every system call log row newer than the newest date already backed up,
     * in a single transaction. With no backup yet, lastRead stays 0 and every row is copied.
     * Without READ_CALL_LOG it returns after clearing the syncing flag.
     */
    public final void syncCallLog() {
        this.syncing = true;
        long lastRead = 0;
        // Ordering by date descending with limit 1 reads the largest stored date.
        Cursor lastReadCursor = this.mainDb.query("callbak", new String[]{"date"}, "date>0", null, null, null, "date desc", "1");
        if (lastReadCursor != null && lastReadCursor.getCount() > 0) {
            lastReadCursor.moveToFirst();
            lastRead = lastReadCursor.getLong(0);
        }
        if (!lastReadCursor.isClosed()) {
            lastReadCursor.close();
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
            this.syncing = false;
            return;
        }
        // Rows come in ascending date order and strictly after lastRead, so the newest backed-up
        // call is not copied twice.
        Cursor systemCursor = this.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"date", "type", "duration", "number", "name"}, "date > " + lastRead, null, "date");
        if (systemCursor.getCount() > 0) {
            // Inside the transaction an exception skips setTransactionSuccessful, so
            // endTransaction rolls back every insert of this run.
            this.mainDb.beginTransaction();
            try {
                while (systemCursor.moveToNext()) {
                    ContentValues mCV = new ContentValues();
                    mCV.put("date", systemCursor.getLong(0));
                    mCV.put("type", systemCursor.getInt(1));
                    mCV.put("duration", systemCursor.getInt(2));
                    mCV.put("number", systemCursor.getString(3));
                    mCV.put("name", systemCursor.getString(4));
                    this.mainDb.insert("callbak", null, mCV);
                }
                this.mainDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.mainDb.endTransaction();
            }
        }
        if (!systemCursor.isClosed()) {
            systemCursor.close();
        }
        this.syncing = false;
    }

    /**
     * Builds a list row for a call rebuilt from the raw file. The name comes from lookupName and
     * may be empty at first; updateName fills it later through the "Name"+number tag and
     * tag_key_1. Tapping the number lists only that number's calls. A failure returns null.
     */
    public final RelativeLayout createRecordRow(final CallRecord record) {
        try {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_call1, null);
            TextView nameView = (TextView) layout.findViewById(R.id.textView2);
            nameView.setText(lookupName(record.number));
            nameView.setTag("Name" + record.number);
            TextView numberView = (TextView) layout.findViewById(R.id.textView3);
            numberView.setText(record.number);
            numberView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.loadRecordsStatic(MainActivity.this, 0, record.number);
                }
            });
            ((TextView) layout.findViewById(R.id.textView4))
                    .setText(new SimpleDateFormat("E yyyy.MM.dd HH:mm:ss").format(new Date(record.startSec * 1000L)));
            TextView durationView = (TextView) layout.findViewById(R.id.textView5);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // A GMT formatter shows a length of time as a clock, so a talk time of 125 s appears
            // as "00:02:05" whatever the phone's time zone; ring time is shown as raw seconds
            // after "w".
            format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            durationView.setText("w" + record.ringSeconds() + "s,T" + format.format(new Date(record.talkSeconds() * 1000)));
            ImageView typeIcon = (ImageView) layout.findViewById(R.id.imageView);
            if (record.incoming) {
                // An incoming call that was never answered gets the missed icon; outgoing rows
                // keep the layout's default icon.
                typeIcon.setImageDrawable((record.answerSec == 0 ? this.callMissedIcon : this.callInIcon).getDrawable());
            }
            ((ImageView) layout.findViewById(R.id.imageView2)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + record.number));
                    MainActivity.this.startActivity(intent);
                }
            });
            layout.setTag("" + record.startSec);
            layout.setTag(R.id.tag_key_1, record.number);
            return layout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a row for one system or backup call log entry, with date in milliseconds. Tapping the
     * number lists that number's calls, tapping the date switches lunar display, the type icon
     * opens the dialer, the call icon calls directly, and the note button opens or closes the note
     * editor. Text sizes come from AppState.textSizes[2..5] in pixels.
     */
    public final RelativeLayout createLogRow(final long date, int type, int duration, final String number, final String name) {
        try {
            final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_call1, null);
            // The "calllog"+date tag names the row, and the note button's "vbeizhudj"+date tag is
            // how loadNotes finds it to show the rating.
            layout.setTag("calllog" + date);
            TextView nameView = (TextView) layout.findViewById(R.id.textView2);
            nameView.setText(name);
            nameView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            TextView numberView = (TextView) layout.findViewById(R.id.textView3);
            numberView.setText(number);
            numberView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppState.mode = 1;
                    MainActivity.loadNumberRecords(MainActivity.this, number);
                }
            });
            TextView dateView = (TextView) layout.findViewById(R.id.textView4);
            dateView.setText(formatDate(date, AppState.showLunar));
            dateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TextView clicked = (TextView) v;
                    // A "(" appears only in text formatted with lunar dates, so each tap switches
                    // between the two formats.
                    boolean hasLunar = clicked.getText().toString().contains("(");
                    clicked.setText(MainActivity.formatDateStatic(MainActivity.this, date, !hasLunar));
                }
            });
            TextView durationView = (TextView) layout.findViewById(R.id.textView5);
            // Call log durations are seconds and are shown as HH:MM:SS.
            durationView.setText(formatClock(duration));
            ImageView typeIcon = (ImageView) layout.findViewById(R.id.imageView);
            if (type == CallLog.Calls.INCOMING_TYPE) {
                typeIcon.setImageDrawable(this.callInIcon.getDrawable());
            }
            if (type == CallLog.Calls.MISSED_TYPE) {
                typeIcon.setImageDrawable(this.callMissedIcon.getDrawable());
            }
            typeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MainActivity.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
                    } catch (Exception e2) {
                        String errmsg = "拨号面板权限未打开？e," + e2.getMessage();
                        Toast.makeText(MainActivity.this, errmsg, Toast.LENGTH_LONG).show();
                        MainActivity.this.infoView.append("\n" + errmsg + "\n");
                    }
                }
            });
            ((ImageView) layout.findViewById(R.id.imageView2)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.dialNumber(MainActivity.this, number);
                }
            });
            View noteButton = layout.findViewById(R.id.textView17);
            noteButton.setTag("vbeizhudj" + date);
            noteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A second tap finds the editor by its "callbeizhuqu"+date tag and removes it
                    // instead of adding another.
                    View existing = layout.findViewWithTag("callbeizhuqu" + date);
                    if (existing != null) {
                        layout.removeView(existing);
                        return;
                    }
                    View noteRow = MainActivity.createNoteRow(MainActivity.this, date, (TextView) v, name == null ? "" : name, number);
                    noteRow.setTag("callbeizhuqu" + date);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The editor is placed below the duration view inside the same row.
                    params.addRule(RelativeLayout.BELOW, R.id.textView5);
                    layout.addView(noteRow, params);
                }
            });
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.textSizes[2]);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.textSizes[3]);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.textSizes[4]);
            durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.textSizes[5]);
            return layout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a row of per-number call log totals. The summary reads (all:
     * totalCount+outgoingCount, incomingCount+connectedCount | out: outgoing, connected | in:
     * totalCount, incomingCount). For 2 answered incoming, 1 missed and 3 outgoing with 2
     * connected, it shows "(总:6,4 |out:3,2 | in:3,2)".
     */
    public final RelativeLayout createContactStatsRow(final ContactStats stats) {
        try {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.call_tongji, null);
            ((TextView) layout.findViewById(R.id.textView)).setText(stats.label);
            TextView summaryView = (TextView) layout.findViewById(R.id.textView6);
            summaryView.setText(String.format("%s(总:%d,%d |out:%d,%d | in:%d,%d)", stats.number, stats.totalCount + stats.outgoingCount,
                    stats.incomingCount + stats.connectedCount, stats.outgoingCount, stats.connectedCount, stats.totalCount,
                    stats.incomingCount));
            summaryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.loadNumberRecords(MainActivity.this, stats.number);
                }
            });
            TextView outView = (TextView) layout.findViewById(R.id.textView7);
            outView.setText("o:" + formatDuration(stats.outgoingSeconds, 0));
            // tag_key_2 keeps the seconds and tag_key_3 the style; each tap adds one to the style,
            // and formatDuration's % 5 makes it cycle through all five styles.
            outView.setTag(R.id.tag_key_2, stats.outgoingSeconds);
            outView.setTag(R.id.tag_key_3, 0);
            outView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int seconds = (Integer) v.getTag(R.id.tag_key_2);
                    int format = (Integer) v.getTag(R.id.tag_key_3) + 1;
                    v.setTag(R.id.tag_key_3, format);
                    ((TextView) v).setText("o:" + MainActivity.this.formatDuration(seconds, format));
                }
            });
            TextView inView = (TextView) layout.findViewById(R.id.textView8);
            inView.setText("i:" + formatDuration(stats.incomingSeconds, 0));
            inView.setTag(R.id.tag_key_2, stats.incomingSeconds);
            inView.setTag(R.id.tag_key_3, 0);
            inView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int seconds = (Integer) v.getTag(R.id.tag_key_2);
                    int format = (Integer) v.getTag(R.id.tag_key_3) + 1;
                    v.setTag(R.id.tag_key_3, format);
                    ((TextView) v).setText("i:" + MainActivity.this.formatDuration(seconds, format));
                }
            });
            ((TextView) layout.findViewById(R.id.textView13)).setText("out:" + stats.outgoingMinutes + "分钟");
            ((TextView) layout.findViewById(R.id.textView14)).setText("in:" + stats.incomingMinutes + "分钟");
            ((ImageView) layout.findViewById(R.id.imageView3)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + stats.number));
                    MainActivity.this.startActivity(intent);
                }
            });
            return layout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A direct call sends ACTION_CALL, which needs the CALL_PHONE permission. If it fails, the
     * error is shown and the code falls back to ACTION_DIAL, which only opens the dialer with the
     * number filled in. When direct is false, the dialer opens at once.
     */
    public final void callNumber(String number, boolean direct) {
        String error = null;
        if (direct) {
            try {
                startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
            } catch (SecurityException e) {
                e.printStackTrace();
                error = "直接拨号权限未打开？se," + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                error = "直接拨号权限未打开？e," + e.getMessage();
            }
        }
        try {
            if (error != null) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                this.infoView.append("\n" + error + "\n");
                direct = false;
            }
            if (!direct) {
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
            }
        } catch (Exception e) {
            String errmsg = "拨号面板权限未打开？e," + e.getMessage();
            Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
            this.infoView.append("\n" + errmsg + "\n");
        }
    }

    /**
     * Builds a statistics row for one number from raw-file calls. The summary shows outgoing count
     * and answered, then incoming count and answered; the time views show ring time, then talk
     * time. Both start in style 4 and step to style 0 on the first tap.
     */
    public final RelativeLayout createNumberRow(final NumberStats stats) {
        try {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.call_tongji, null);
            TextView nameView = (TextView) layout.findViewById(R.id.textView);
            nameView.setText(lookupName(stats.number));
            nameView.setTag("Name" + stats.number);
            TextView summaryView = (TextView) layout.findViewById(R.id.textView6);
            summaryView.setText(String.format("%s(out:%d,%d | in:%d,%d)", stats.number, stats.outCount, stats.outAnswered,
                    stats.inCount, stats.inAnswered));
            summaryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.loadRecordsStatic(MainActivity.this, 0, stats.number);
                }
            });
            TextView outView = (TextView) layout.findViewById(R.id.textView7);
            outView.setText("o:" + formatDuration(stats.outSeconds, 4) + " | " + formatDuration(stats.outAnsweredSeconds, 4));
            outView.setTag(R.id.tag_key_1, stats.outSeconds);
            outView.setTag(R.id.tag_key_2, stats.outAnsweredSeconds);
            outView.setTag(R.id.tag_key_3, 4);
            outView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int ringSeconds = (Integer) v.getTag(R.id.tag_key_1);
                    int talkSeconds = (Integer) v.getTag(R.id.tag_key_2);
                    int format = (Integer) v.getTag(R.id.tag_key_3) + 1;
                    v.setTag(R.id.tag_key_3, format);
                    ((TextView) v).setText("o:" + MainActivity.this.formatDuration(ringSeconds, format) + " | "
                            + MainActivity.this.formatDuration(talkSeconds, format));
                }
            });
            TextView inView = (TextView) layout.findViewById(R.id.textView8);
            inView.setText("i:" + formatDuration(stats.inSeconds, 4) + " | " + formatDuration(stats.inAnsweredSeconds, 4));
            inView.setTag(R.id.tag_key_1, stats.inSeconds);
            inView.setTag(R.id.tag_key_2, stats.inAnsweredSeconds);
            inView.setTag(R.id.tag_key_3, 4);
            inView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int ringSeconds = (Integer) v.getTag(R.id.tag_key_1);
                    int talkSeconds = (Integer) v.getTag(R.id.tag_key_2);
                    int format = (Integer) v.getTag(R.id.tag_key_3) + 1;
                    v.setTag(R.id.tag_key_3, format);
                    ((TextView) v).setText("i:" + MainActivity.this.formatDuration(ringSeconds, format) + " | "
                            + MainActivity.this.formatDuration(talkSeconds, format));
                }
            });
            ((ImageView) layout.findViewById(R.id.imageView3)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + stats.number));
                    MainActivity.this.startActivity(intent);
                }
            });
            // tag_key_1 on the row holds the number so updateName can patch its name view when a
            // lookup reply arrives.
            layout.setTag(stats.number);
            layout.setTag(R.id.tag_key_1, stats.number);
            return layout;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts paged call loading from the beginning by clearing the exhausted flag, the date cursor
     * and the loading flag. Search mode 8 is kept; any other mode becomes 1. A reversed time range
     * only shows a toast and leaves the list as it was.
     */
    public final void reloadList() {
        if (this.startTime > 0 && this.endTime > 0 && this.startTime >= this.endTime) {
            Toast.makeText(this, "时间区段设置错误：结束时间<开始时间！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            setListHeader(true);
            AppState.showCalls = true;
            AppState.listExhausted = false;
            AppState.lastId = 0L;
            AppState.loading = false;
            if (AppState.mode != 8) {
                AppState.mode = 1;
            }
            loadPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of call log or backup rows, paging by date: lastId holds the last date
     * shown, and the next query starts strictly past it. It runs only in the calls view, for
     * sources 0 and 1, in modes 1 and 8, while not exhausted and not already loading.
     */
    public final void loadPage() {
        if (!AppState.showCalls) {
            return;
        }
        short source = AppState.dateSource;
        if ((source != 1 && source != 0) || AppState.pageSize <= 0 || AppState.listExhausted) {
            return;
        }
        short mode = AppState.mode;
        if ((mode != 1 && mode != 8) || AppState.loading) {
            return;
        }
        AppState.loading = true;
        try {
            String selection;
            // With no time range, a page after the first needs only the cursor: newest first with
            // lastId 5000 gives "date<5000".
            if (this.startTime == 0L && this.endTime == 0L && AppState.lastId != 0L) {
                selection = "date" + (AppState.sortDesc ? "<" : ">") + AppState.lastId;
            } else {
                if (this.startTime > 0 && this.endTime > 0 && this.startTime >= this.endTime) {
                    Toast.makeText(getApplicationContext(), "时间区段设置错误：结束时间<开始时间！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Paging stops as soon as the last date shown has already passed the range edge in
                // the current direction.
                if (AppState.sortDesc && this.startTime > 0 && AppState.lastId > 0 && AppState.lastId < this.startTime
                        || !AppState.sortDesc && this.endTime > 0 && AppState.lastId > this.endTime) {
                    AppState.listExhausted = true;
                    return;
                }
                // Oldest first starts at startTime inclusive, then goes strictly past lastId, with
                // endTime exclusive. With start 100, end 900 and lastId 0 the selection is
                // "date>=100 and date<900"; after a page ending at 400 it is "date>400 and
                // date<900".
                if (!AppState.sortDesc) {
                    selection = "date" + (AppState.lastId > this.startTime ? ">" + AppState.lastId : ">=" + this.startTime);
                    if (this.endTime > 0) {
                        selection = selection + " and date<" + this.endTime;
                    }
                } else {
                    // Newest first takes its upper bound from lastId once paging has begun,
                    // otherwise from endTime, and none when both are 0; startTime gives an
                    // exclusive lower bound.
                    String upper;
                    if (AppState.lastId != 0L) {
                        upper = "date<" + AppState.lastId;
                    } else if (this.endTime == 0L) {
                        upper = null;
                    } else {
                        upper = "date<" + this.endTime;
                    }
                    String lower;
                    if (this.startTime > 0) {
                        selection = "date>" + this.startTime;
                        lower = selection;
                    } else {
                        lower = null;
                        selection = upper;
                    }
                    if (upper != null && lower != null) {
                        selection = upper + " and " + lower;
                    }
                }
            }
            String where;
            String[] whereArgs = null;
            // An all-digit filter searches numbers, any other filter searches names, both as a
            // substring; the pattern is bound as an argument.
            if (!AppState.filter.equals("")) {
                where = (AppState.filter.matches("[0-9]+") ? "number" : "name") + " like ?";
                whereArgs = new String[]{"%" + AppState.filter + "%"};
                if (selection != null) {
                    where = selection + " and " + where;
                }
            } else {
                where = selection;
            }
            // The limit rides inside the sort-order text, which both query paths place at the end
            // of their SQL statement.
            String order = "date " + (AppState.sortDesc ? "DESC" : "ASC") + " limit " + AppState.pageSize;
            String[] columns = new String[]{"date", "type", "duration", "number", "name"};
            Cursor cursor = AppState.dateSource == 1
                    ? getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, where, whereArgs, order)
                    : this.mainDb.query("callbak", columns, where, whereArgs, null, null, order);
            ArrayList<String> shownNumbers = new ArrayList<>();
            while (cursor.moveToNext()) {
                try {
                    // lastId advances for every row read, including duplicates skipped below, so
                    // the next page continues past them.
                    AppState.lastId = cursor.getLong(0);
                    String number = cursor.getString(3);
                    // In mode 8 with dedupe on, repeats are dropped only within this page, since
                    // shownNumbers starts empty on each call.
                    if (AppState.mode == 8 && AppState.dedupe) {
                        if (shownNumbers.contains(number)) {
                            continue;
                        }
                        shownNumbers.add(number);
                    }
                    this.listLayout.addView(this.createLogRow(AppState.lastId, cursor.getInt(1), cursor.getInt(2), number, cursor.getString(4)));
                    this.loadedIds.add(String.valueOf(cursor.getLong(0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A page shorter than pageSize means no more rows; getCount also counts the rows
            // skipped as duplicates.
            if (cursor.getCount() < AppState.pageSize) {
                AppState.listExhausted = true;
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            loadNotes();
        } catch (SecurityException e1) {
            e1.printStackTrace();
            String errmsg = "程序异常，读取通话记录权限是否已打开？" + e1.getMessage();
            Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
            this.infoView.append("\n" + errmsg + "\n");
        } catch (Exception e2) {
            e2.printStackTrace();
            String errmsg = "程序异常，读取通话记录权限是否已打开？" + e2.getMessage();
            Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
            this.infoView.append("\n" + errmsg + "\n");
        }
        AppState.loading = false;
        // In search mode, once the call log is used up, a separator line is added and contact
        // search begins.
        if (AppState.listExhausted && AppState.mode == 8) {
            TextView view = new TextView(this);
            view.setText("上述是" + (AppState.dedupe ? "去重" : "") + "通话记录，下述是联系人");
            this.listLayout.addView(view);
            startContactSearch();
        }
        // Skipped duplicates can leave the list short, so search mode loads again until the list
        // has pageSize children or the rows run out.
        if (AppState.mode == 8 && AppState.dedupe && !AppState.listExhausted && this.listLayout.getChildCount() < AppState.pageSize) {
            loadPage();
        }
    }

    /**
     * Adds up every call in the range per number, then puts three summary rows at the top: all
     * numbers, numbers with a stored name, and numbers without one. The first pageSize rows are
     * shown and the rest are kept in overflowList. A reversed range shows a toast and counts with
     * no time filter.
     */
    public final void loadStatistics() {
        try {
            ArrayList<ContactStats> list = new ArrayList<>();
            String selection;
            if (this.startTime > 0 && this.endTime > 0 && this.startTime >= this.endTime) {
                Toast.makeText(getApplicationContext(), "时间区段设置错误：结束时间<开始时间！", Toast.LENGTH_SHORT).show();
                selection = null;
            } else {
                String startCond;
                String single;
                if (this.startTime > 0) {
                    single = "date>=" + this.startTime;
                    startCond = single;
                } else {
                    startCond = null;
                    single = null;
                }
                String endCond;
                if (this.endTime > 0) {
                    endCond = "date<=" + this.endTime;
                    single = endCond;
                } else {
                    endCond = null;
                }
                // Unlike loadPage, both bounds here are inclusive.
                selection = this.startTime > 0 && this.endTime > 0 ? startCond + " and " + endCond : single;
            }
            String[] columns = new String[]{"date", "type", "duration", "number", "name"};
            Cursor cursor = AppState.dateSource == 1
                    ? getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, selection, null, null)
                    : this.mainDb.query("callbak", columns, selection, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(3);
                    if (number != null && !number.equals("")) {
                        int type = cursor.getInt(1);
                        int duration = cursor.getInt(2);
                        boolean found = false;
                        for (ContactStats stats : list) {
                            if (number.equals(stats.number)) {
                                stats.addCall(type, duration);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // The label is the name column of the first row seen for the number,
                            // and a non-empty label later puts the number in the named group.
                            list.add(new ContactStats(number, cursor.getString(4), type, duration));
                        }
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Type 3 equals CallLog.Calls.MISSED_TYPE, so the constructor raises totalCount to 1;
            // setting it back to 0 leaves an empty total to add into.
            ContactStats named = new ContactStats("youming", "有名字联系人", 3, 0);
            named.totalCount = 0;
            ContactStats unnamed = new ContactStats("wuming", "无名未知电话", 3, 0);
            unnamed.totalCount = 0;
            ContactStats total = new ContactStats("total", "总计电话", 3, 0);
            total.totalCount = 0;
            int namedCount = 0;
            int unnamedCount = 0;
            for (ContactStats stats : list) {
                if (stats.label != null && !stats.label.equals("")) {
                    namedCount++;
                    named.totalCount += stats.totalCount;
                    named.incomingCount += stats.incomingCount;
                    named.incomingSeconds += stats.incomingSeconds;
                    named.incomingMinutes += stats.incomingMinutes;
                    named.outgoingCount += stats.outgoingCount;
                    named.connectedCount += stats.connectedCount;
                    named.outgoingSeconds += stats.outgoingSeconds;
                    named.outgoingMinutes += stats.outgoingMinutes;
                    continue;
                }
                unnamedCount++;
                unnamed.totalCount += stats.totalCount;
                unnamed.incomingCount += stats.incomingCount;
                unnamed.incomingSeconds += stats.incomingSeconds;
                unnamed.incomingMinutes += stats.incomingMinutes;
                unnamed.outgoingCount += stats.outgoingCount;
                unnamed.connectedCount += stats.connectedCount;
                unnamed.outgoingSeconds += stats.outgoingSeconds;
                unnamed.outgoingMinutes += stats.outgoingMinutes;
            }
            total.totalCount = named.totalCount + unnamed.totalCount;
            total.incomingCount = named.incomingCount + unnamed.incomingCount;
            total.incomingSeconds = named.incomingSeconds + unnamed.incomingSeconds;
            total.incomingMinutes = named.incomingMinutes + unnamed.incomingMinutes;
            total.outgoingCount = named.outgoingCount + unnamed.outgoingCount;
            total.connectedCount = named.connectedCount + unnamed.connectedCount;
            total.outgoingSeconds = named.outgoingSeconds + unnamed.outgoingSeconds;
            total.outgoingMinutes = named.outgoingMinutes + unnamed.outgoingMinutes;
            named.label = "有名字联系人" + namedCount + "个";
            unnamed.label = "无名未知电话" + unnamedCount + "个";
            total.label = "总计电话" + (namedCount + unnamedCount) + "个";
            // Each insert goes to index 0, so the final order is all numbers, then named, then
            // unnamed, then the per-number rows.
            list.add(0, unnamed);
            list.add(0, named);
            list.add(0, total);
            setListHeader(false);
            AppState.showCalls = false;
            AppState.mode = 3;
            // Indexes past the end of a short list throw and are caught one at a time, so such a
            // list just shows every row.
            for (int i = 0; i < AppState.pageSize; i++) {
                try {
                    this.listLayout.addView(createContactStatsRow(list.get(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // subList is a view backed by list, so overflowList reads the same objects.
            this.overflowList = list.size() <= AppState.pageSize ? null : list.subList(AppState.pageSize, list.size());
        } catch (SecurityException e1) {
            e1.printStackTrace();
            String errmsg = "程序异常，读取通话记录权限是否已打开？" + e1.getMessage();
            Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
            this.infoView.append("\n" + errmsg + "\n");
        } catch (Exception e2) {
            e2.printStackTrace();
            String errmsg = "程序异常，读取通话记录权限是否已打开？" + e2.getMessage();
            Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
            this.infoView.append("\n" + errmsg + "\n");
        }
    }

    /**
     * Returns "firstStartMillis_randomLong", created once and kept in the info preferences; either
     * half is made again if it reads 0. The random half can be negative, such as "123_-456", and
     * split("_") still yields two parts.
     */
    public final String getOrCreateId() {
        SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
        long firstStart = sharedPreferences.getLong("timefirststart", 0L);
        long idRand = sharedPreferences.getLong("Idrand", 0L);
        if (firstStart == 0L || idRand == 0L) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (firstStart == 0L) {
                firstStart = System.currentTimeMillis();
                editor.putLong("timefirststart", firstStart);
            }
            if (idRand == 0L) {
                idRand = new SecureRandom().nextLong();
                editor.putLong("Idrand", idRand);
            }
            editor.apply();
        }
        return firstStart + "_" + idRand;
    }

    /**
     * Builds "1,version,sdk,widthxheight,id,fingerprint," with width and height joined by "_". The
     * full form sends both id halves and the short form only the first-start half; versionName is
     * read again on each call.
     */
    public final String buildRequestParams(boolean full) {
        String id = getOrCreateId();
        if (!full) {
            id = id.split("_")[0];
        }
        try {
            this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = "1," + this.versionName + "," + Build.VERSION.SDK_INT + ",";
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return params + displayMetrics.widthPixels + "_" + displayMetrics.heightPixels + "," + id + "," + Build.FINGERPRINT + ",";
    }

    /**
     * Returns a cached name at once; otherwise returns "" and asks for the name asynchronously,
     * and the reply reaches updateName through handler. Before the service is bound, the number is
     * queued once in pendingNumbers. Numbers shorter than five characters are never looked up.
     */
    public final String lookupName(String number) {
        if (number != null && !number.equals("") && number.length() >= 5) {
            for (String[] entry : this.nameCache) {
                if (entry[0].equals(number)) {
                    return entry[1];
                }
            }
            if (this.serviceMessenger != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = number;
                message.replyTo = this.replyMessenger;
                try {
                    this.serviceMessenger.send(message);
                    return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            boolean pending = false;
            for (String queued : this.pendingNumbers) {
                if (queued.equals(number)) {
                    pending = true;
                    break;
                }
            }
            if (!pending) {
                this.pendingNumbers.add(number);
            }
            return "";
        }
        return "";
    }

    /**
     * Always uses HH:MM:SS with no cap on hours: 3725 gives "01:02:05" and 360000 gives
     * "100:00:00"; negative input returns null.
     */
    public String formatClock(int second) {
        if (second < 0) {
            return null;
        }
        int sec = second % 60;
        int minutes = second / 60;
        int min = minutes % 60;
        int hours = minutes / 60;
        return new StringBuilder().append(hours < 10 ? "0" + hours : Integer.valueOf(hours)).append(":")
                .append(min < 10 ? "0" + min : Integer.valueOf(min)).append(":")
                .append(sec < 10 ? "0" + sec : Integer.valueOf(sec)).toString();
    }

    /**
     * Returns the 32 lowercase hex characters of the MD5 of the text's UTF-8 bytes. Null or empty
     * input is returned unchanged, and a failure returns null.
     */
    public String md5(String text) {
        if (text != null && !text.equals("")) {
            try {
                byte[] bs = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
                StringBuilder builder = new StringBuilder(bs.length * 2);
                for (byte b : bs) {
                    // Masking with 0xff stops negative bytes from sign-extending, and single hex
                    // digits get a leading zero so every byte takes two characters.
                    String hex = Integer.toHexString(b & 0xff);
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    builder.append(hex);
                }
                return builder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return text;
    }

    /**
     * An all-digit target becomes a link by id, with the signature added as the last comma field.
     * Any other target is URL-encoded into toUrl, and its signature goes in a sign parameter
     * computed over the unencoded target. Either signature uses the random id half, which is not
     * in the URL.
     */
    public String buildRedirectUrl(String target) {
        long now = System.currentTimeMillis() / 1000L;
        String[] ids = getOrCreateId().split("_");
        String url;
        if (target.matches("[0-9]+")) {
            String base = "http://www.portal.example/app/1/serv1.php?urlid=" + target + "&app=1," + this.versionName + "," + ids[0] + "," + now;
            url = base + "," + md5(base + ids[1] + "SIGN_SALT_PLACEHOLDER");
        } else {
            String base = "http://www.portal.example/app/1/serv1.php?app=1," + this.versionName + "," + ids[0] + "," + now + "&toUrl=";
            try {
                url = base + URLEncoder.encode(target, "UTF-8") + "&sign=" + md5(base + target + ids[1] + "SIGN_SALT_PLACEHOLDER");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = base + target + "&sign=" + md5(base + target + ids[1] + "SIGN_SALT_PLACEHOLDER");
            }
        }
        return url;
    }

    /**
     * Stores the search filter for the loaders, then reloads the current view: the raw source goes
     * to loadRecords (type 0 for calls, 3 for statistics), and other sources reload calls or
     * statistics by SQL. Any failure is shown as a toast and in infoView.
     */
    public final void refresh(String filter) {
        try {
            AppState.filter = filter;
            int waited = 0;
            if (AppState.dateSource != 1 && AppState.dateSource != 0) {
                loadRecords(!AppState.showCalls ? 3 : 0, null);
            } else {
                // wait for a running call log sync to finish, at most about 10 seconds
                if (AppState.dateSource == 0 && this.syncing) {
                    // The wait sleeps on the calling thread in 10 ms steps, up to 1000 of them.
                    for (; this.syncing && waited < 1000; waited++) {
                        try {
                            Thread.sleep(10L);
                        } catch (Exception e) {
                        }
                    }
                }
                if (AppState.showCalls) {
                    reloadList();
                } else {
                    loadStatistics();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            this.infoView.append("\n" + message + "\n");
        }
    }

    /**
     * Empties loadedIds from the front, and for each call date that has a beizhu row, sets the
     * note button's text and star. A rating of 0 or -1 shows no number, and any negative rating
     * shows the empty star. Calls without a note row keep their button as built.
     */
    public final void loadNotes() {
        while (!this.loadedIds.isEmpty()) {
            String id = this.loadedIds.get(0);
            this.loadedIds.remove(0);
            Cursor cursor = this.mainDb.query("beizhu", new String[]{"dj"}, "t0=" + id, null, null, null, null, "1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int rating = cursor.getInt(0);
                TextView view = (TextView) this.listLayout.findViewWithTag("vbeizhudj" + id);
                String label = "";
                if (rating != 0 && rating != -1) {
                    label = "" + rating;
                }
                view.setText(label);
                view.setBackgroundResource(rating >= 0 ? android.R.drawable.btn_star_big_on
                        : android.R.drawable.btn_star_big_off);
            }
            cursor.close();
        }
    }

    /**
     * An all-digit target becomes a link by id on the server; any other target gets a "#app,1,"
     * fragment. Version, first-start time, current seconds and the MD5 signature follow as comma
     * fields, so target "7" ends "urlid=7&app=1,<version>,<first>,<now>,<md5>".
     */
    public String buildLinkUrl(String target) {
        long now = System.currentTimeMillis() / 1000L;
        String[] ids = getOrCreateId().split("_");
        StringBuilder builder = new StringBuilder();
        if (target.matches("[0-9]+")) {
            builder.append("http://www.portal.example/app/1/serv1.php?urlid=");
            builder.append(target);
            builder.append("&app=1,");
        } else {
            builder.append(target);
            builder.append("#app,1,");
        }
        builder.append(this.versionName);
        builder.append(",");
        String base = builder.append(ids[0]).append(",").append(now).toString();
        return base + "," + md5(base + ids[1] + "SIGN_SALT_PLACEHOLDER");
    }

    /**
     * Resets paging and moves to mode 9, which stops loadPage and lets loadContacts run.
     */
    public final void startContactSearch() {
        AppState.listExhausted = false;
        AppState.lastId = 0L;
        AppState.loading = false;
        AppState.mode = 9;
        loadContacts();
    }

    /**
     * Loads contacts whose display name or phone number contains the filter, 100 data rows at a
     * time in _id order, continuing after lastId. Rows are grouped by contact_id into a list of
     * the id followed by the distinct names and values. Each contact becomes a vertical block:
     * digit-only entries dial when tapped, and the name opens the dialer with the first such
     * number.
     */
    public final void loadContacts() {
        if (AppState.mode == 9 && !AppState.loading && AppState.pageSize > 0 && !AppState.listExhausted) {
            AppState.loading = true;
            // each entry: contact id, then its distinct names and numbers
            ArrayList<ArrayList<Object>> contacts = new ArrayList<>();
            String[] columns = {"_id", "contact_id", "lookup", "display_name", "data1"};
            String selection = "(display_name like ? or (data1 like ? and mimetype='vnd.android.cursor.item/phone_v2')) and _id>"
                    + AppState.lastId;
            String[] selectionArgs = {"%" + AppState.filter + "%", "%" + AppState.filter + "%"};
            Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns, selection, selectionArgs, "_id limit 100");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        int contactId = cursor.getInt(1);
                        String displayName = cursor.getString(3);
                        String data = cursor.getString(4);
                        boolean found = false;
                        for (ArrayList<Object> contact : contacts) {
                            if (((Integer) contact.get(0)).intValue() != contactId) {
                                continue;
                            }
                            if (!contact.contains(displayName)) {
                                contact.add(displayName);
                            }
                            if (!contact.contains(data)) {
                                contact.add(data);
                            }
                            found = true;
                            break;
                        }
                        if (!found) {
                            ArrayList<Object> contact = new ArrayList<>();
                            contact.add(contactId);
                            contact.add(displayName);
                            // When data1 repeats the display name, as it does on a name row, it is
                            // not added a second time.
                            if (!displayName.equals(data)) {
                                contact.add(data);
                            }
                            contacts.add(contact);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Rows are sorted by _id, so the last row gives the largest id, and the next batch
                // starts after it.
                cursor.moveToLast();
                AppState.lastId = cursor.getInt(0);
            }
            // The end is judged against pageSize, not the batch size of 100, so only a batch
            // shorter than a page ends the search.
            if (cursor.getCount() < AppState.pageSize || cursor.getCount() <= 0) {
                AppState.listExhausted = true;
            }
            cursor.close();
            for (ArrayList<Object> contact : contacts) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setTag("laylxr" + ((Integer) contact.get(0)).intValue());
                String firstNumber = null;
                TextView nameView = null;
                for (int i = 1; i < contact.size(); i++) {
                    final String text = (String) contact.get(i);
                    TextView itemView = new TextView(this);
                    itemView.setText(text);
                    itemView.setPadding(8, 8, 8, 8);
                    itemView.setLinksClickable(true);
                    itemView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Only values made entirely of digits count as numbers, so numbers written
                    // with spaces, dashes or a plus sign are neither dialable here nor used for
                    // the name tap.
                    if (text.matches("[0-9]+")) {
                        if (firstNumber == null) {
                            firstNumber = text;
                        }
                        itemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                MainActivity.dialNumber(MainActivity.this, text);
                            }
                        });
                    }
                    layout.addView(itemView);
                    if (i == 1) {
                        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.textSizes[2]);
                        nameView = itemView;
                    } else {
                        // The second entry gets the number text size and later entries the date
                        // text size.
                        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == 2 ? AppState.textSizes[3] : AppState.textSizes[4]);
                    }
                }
                if (firstNumber != null && nameView != null) {
                    final String number = firstNumber;
                    nameView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            MainActivity.callNumberStatic(MainActivity.this, number, false);
                        }
                    });
                }
                this.listLayout.addView(layout);
            }
            AppState.loading = false;
            // Grouping can turn many rows into few contacts, so another batch is loaded while
            // there are fewer contacts than a page.
            if (contacts.size() < AppState.pageSize && !AppState.listExhausted) {
                loadContacts();
            }
        }
    }

    /**
     * Times not greater than the current epoch seconds are taken as seconds and multiplied by
     * 1000; larger values are taken as milliseconds. With lunar on, the "()" in the pattern is
     * replaced by the lunar month.day, prefixed by 闰 for a leap month, and a leading 周 is removed.
     */
    public final String formatDate(long time, boolean withLunar) {
        Date date = new Date(time <= System.currentTimeMillis() / 1000L ? time * 1000L : time);
        String pattern = withLunar ? "Eyyyy.MM.dd()HH:mm:ss" : "E yyyy.MM.dd HH:mm:ss";
        String result = new SimpleDateFormat(pattern).format(date);
        if (withLunar) {
            LunarDate lunar = new LunarDate(date);
            String lunarText = (lunar.isLeap ? "闰" : "") + lunar.month + "." + lunar.day;
            if (result.startsWith("周")) {
                result = result.substring(1);
            }
            result = result.replace("()", "(" + lunarText + ")");
        }
        return result;
    }

    /**
     * The unbind is wrapped in a try because onStart skips binding for launches from MyService.
     * cacheDb is closed only when it is a separate file, then mainDb is closed.
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            unbindService(this.serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.cacheDb != null && this.cacheDb != this.mainDb) {
            this.cacheDb.close();
        }
        this.mainDb.close();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Static state shared by the activity and the listener objects, which outlives any one
     * activity instance within the process. Modes set here: 1 call list, 2 raw call list, 3
     * statistics, 4 raw per-number totals, 5 time range form, 6 one number's calls, 7 link page
     * and 9 contacts; loadPage also serves mode 8, search with optional dedupe.
     */
    public static class AppState {
        /**
         * Text sizes in pixels; indexes 2 to 5 are the name, number, date and duration columns of
         * a row.
         */
        public static short[] textSizes = {18, 18, 18, 18, 18, 18, 18};
        public static boolean showCalls = true;
        public static boolean sortDesc = true;       //降序
        public static boolean showLunar = true;
        public static boolean dumpDebug = false;
        public static boolean listExhausted = false;//列表已全部加载完
        public static boolean loading = false;//正在加载列表
        public static boolean dedupe = false;//是否去重（手机号码）
        public static int pageSize = 20;//直接从CallLog获取多少条记录
        /**
         * Measured height and bottom of the current header row, set after layout by setListHeader.
         */
        public static int headerHeight = 0;
        public static int headerBottom = 0;
        /**
         * Paging cursor: the last call date shown, or the last contact _id once in contact search.
         */
        public static long lastId = 0;
        public static long unusedTime = 0;
        /**
         * dateSource: 0 backup table, 1 system call log, 2 raw event file.
         */
        public static short mode = 0;
        public static short dateSource = 1;
        /**
         * Current search text; refresh sets it, and both loadPage and loadContacts match it as a
         * substring.
         */
        public static String filter = "";
    }

    /**
     * Sends one GET to the URL given as the first argument, with a 5 s connect timeout. The body
     * is returned as text only for HTTP 200; any exception is posted to handler as what=3, arg1=2,
     * which shows the error with a random tip.
     */
    public class HttpRequestTask extends AsyncTask {
        public MainActivity activity = MainActivity.this;

        public HttpRequestTask(int i) {
        }

        public Object doInBackground(Object[] objArr) {
            HttpURLConnection connection = null;
            Object obj = null;
            String error = null;
            String url = ((String[]) objArr)[0];
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    while (true) {
                        int len = is.read(bytes);
                        if (-1 != len) {
                            baos.write(bytes, 0, len);
                            baos.flush();
                        } else {
                            is.close();
                            break;
                        }
                    }
                    // ByteArrayOutputStream.toString decodes the bytes with the platform's default
                    // charset.
                    obj = baos.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                error = "MalformedURLEx:" + e.getMessage();
            } catch (ProtocolException e2) {
                e2.printStackTrace();
                error = "ProtocalEx:" + e2.getMessage();
            } catch (IOException e3) {
                e3.printStackTrace();
                error = "IOEx:" + e3.getMessage();
            } catch (Exception e4) {
                e4.printStackTrace();
                error = "Ex:" + e4.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (error != null) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = 2;
                msg.obj = error;
                MainActivity.this.handler.sendMessage(msg);
            }
            return obj;
        }

        public void onPreExecute() {
        }

        /**
         * Runs on the UI thread with the reply text, split on commas, and its first field selects
         * the action. 0 records that setup was accepted, 2 sets the ad text and link, 3 shows an
         * image ad, and 4 shows an HTML message and stores it with an optional lifetime in hours.
         */
        public void onPostExecute(Object postObj) {
            String result = (String) postObj;
            if (result != null && result.length() > 0) {
                String[] resultList = result.split(",");
                if (resultList[0].equals("0") && resultList.length > 1 && resultList[1] != null) {
                    // Only a reply of "0,appsetup,OK" or "0,isSetup,OK" marks setup done; init
                    // then stops showing the first-run help.
                    if ((resultList[1].equals("appsetup") || resultList[1].equals("isSetup")) && resultList.length > 2 && resultList[2] != null && resultList[2].equals("OK")) {
                        SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("info", MODE_PRIVATE).edit();
                        edit.putBoolean("isSetup", true);
                        edit.apply();
                    }
                } else if (resultList[0].equals("2") && resultList.length > 1 && resultList[1] != null) {
                    //show ad content
                    try {
                        MainActivity.this.adText.setText(resultList[1]);
                        MainActivity.this.adText.setOnClickListener(new OpenLinkClickListener(this, resultList));
                        // The link is saved under the ADs preferences only when its field is
                        // longer than five characters, and the menu's link page lists these
                        // entries.
                        if (resultList[2] != null && resultList[2].length() > 5) {
                            SharedPreferences sp = MainActivity.this.getSharedPreferences("ADs", MODE_PRIVATE);
                            sp.edit().putString(resultList[2], resultList[1]).apply();
                        }
                    } catch (Exception e) {
                        String errorMessage = e.getMessage();
                        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else if (resultList[0].equals("3") && resultList.length >= 3) {
                    String imageUrl;
                    String linkUrl;
                    try {
                        // A long second field is the image URL, with the link in the third;
                        // otherwise the second field is a short flag and the URLs move one field
                        // along. Flag "5" forces a new download even when a cached file exists.
                        if (resultList[1] != null && resultList[1].length() > 5) {
                            imageUrl = resultList[1];
                            linkUrl = resultList[2];
                        } else {
                            imageUrl = resultList[2];
                            linkUrl = resultList[3];
                        }
                        MainActivity.this.adImage.setVisibility(View.VISIBLE);
                        MainActivity.this.adImage.setOnClickListener(new OpenLinkAndHideListener(this, linkUrl, resultList));
                        if (imageUrl != null) {
                            // The file name follows the same rule as imageGetter, so a downloaded
                            // ad image can also serve img tags in HTML.
                            String imageFname = imageUrl.replace("/", "").replace(":", "");
                            File imageFile = new File(MainActivity.this.picDir, imageFname);
                            boolean cached = !resultList[1].equals("5") && imageFile.exists() && imageFile.length() > 0;
                            boolean shown = false;
                            if (cached) {
                                try {
                                    MainActivity.this.adImage.setImageURI(Uri.parse(MainActivity.this.picDir + imageFname));
                                    shown = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!shown) {
                                new Thread(new ImageDownloadTask(this, imageUrl, imageFname)).start();
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (resultList[0].equals("4") && resultList.length >= 2) {
                    // Everything after the first comma is the message; if its first field parses
                    // as an int, that field is the lifetime in hours and is removed. "4,24,<html>"
                    // gives 24 hours, and "4,<html>" keeps 0 hours with the whole text.
                    String message = result.substring(result.indexOf(',') + 1);
                    int hours = 0;
                    int index = message.indexOf(',');
                    if (index > 0) {
                        try {
                            String datestr = message.substring(0, index);

                            hours = Integer.parseInt(datestr);
                            message = message.substring(index + 1);
                        } catch (Exception ex) {
                        }
                    }
                    try {
                        MainActivity.this.adText.setText(Html.fromHtml(message, new HtmlLinkHandler(MainActivity.this, 3, message), null));
                        MainActivity.this.adText.setLinksClickable(true);
                        MainActivity.this.adText.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    int t0 = (int) (System.currentTimeMillis() / 1000);
                    int t1;
                    // A lifetime of 0 stores t1=0, which the menu query treats as never expiring;
                    // otherwise t1 is now plus 3600 seconds per hour.
                    if (hours == 0) {
                        t1 = hours;
                    } else {
                        t1 = t0 + (3600 * hours);
                    }
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("t0", t0);
                        cv.put("t1", t1);
                        cv.put("msgtype", 4);
                        cv.put("msg", message);

                        // t0 is the primary key in seconds, so a second message in the same second
                        // is not inserted.
                        MainActivity.this.cacheDb.insert("servmsg", null, cv);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A call rebuilt from raw events, with times in epoch seconds and 0 meaning that event was not
     * seen.
     */
    public class CallRecord {
        public boolean incoming = false;
        public int startSec = 0;
        public int answerSec = 0;
        public int endSec = 0;
        public String number = null;

        /**
         * Talk time is end minus answer, and 0 unless both are set: start 100, answer 110, end 170
         * gives 60.
         */
        public int talkSeconds() {
            int rtn = 0 + (this.answerSec == 0 ? 0 : this.endSec == 0 ? 0 : this.endSec - this.answerSec);
            return rtn;
        }

        /**
         * Ring time runs from start to answer, or to the end when there was no answer, and is 0
         * when neither happened: start 100, answer 110 gives 10; start 100, end 130 unanswered
         * gives 30.
         */
        public int ringSeconds() {
            int rtn = this.answerSec != 0 ? this.answerSec : this.endSec;
            return rtn == 0 ? 0 : rtn - this.startSec;
        }

        /**
         * Gives "in" or "out", then start, answer, end and number, such as "in,100,110,170,555".
         */
        public String toLogLine() {
            return String.format("%s,%d,%d,%d,%s", this.incoming ? "in" : "out", this.startSec, this.answerSec, this.endSec, this.number);
        }
    }

    /**
     * Call log totals for one number: totalCount counts incoming and missed calls, incomingCount
     * only incoming ones, and connectedCount outgoing calls with a duration above zero.
     */
    public class ContactStats {
        public String number = null;
        public String label = null;
        public int totalCount = 0;
        public int incomingCount = 0;
        public int incomingSeconds = 0;
        public int incomingMinutes = 0;
        public int outgoingCount = 0;
        public int connectedCount = 0;
        public int outgoingSeconds = 0;
        public int outgoingMinutes = 0;

        public ContactStats(String number, String label, int type, int second) {
            this.number = number;
            this.label = label;
            addCall(type, second);
        }

        /**
         * Minutes are rounded up per call, so 61 s adds 2; call types other than incoming, missed
         * and outgoing change nothing.
         */
        public void addCall(int type, int second) {
            int minute = second / 60;
            if ((second % 60) > 0) {
                minute++;
            }
            if (type == CallLog.Calls.INCOMING_TYPE) {
                this.totalCount++;
                this.incomingCount++;
                this.incomingSeconds += second;
                this.incomingMinutes += minute;
            }
            if (type == CallLog.Calls.MISSED_TYPE) {
                this.totalCount++;
            }
            if (type == CallLog.Calls.OUTGOING_TYPE) {
                this.outgoingCount++;
                this.outgoingSeconds += second;
                this.outgoingMinutes += minute;
                if (second > 0) {
                    this.connectedCount++;
                }
            }
        }
    }

    /**
     * 日志记录
     */
    public class LogEntry {
        /**
         * Event time in milliseconds once the constructor has scaled it; 0 and -1 are the markers
         * loadRecords drops.
         */
        public long timeMillis = 0;
        public int type = -1;
        public String number = null;

        /**
         * Fields are time, type and an optional number. A time below the current epoch seconds is
         * taken as seconds and multiplied by 1000. A parse failure stops at that field, leaving
         * the later ones at their defaults, so a bad type stays -1.
         */
        public LogEntry(String[] data) {
            try {
                this.timeMillis = Long.parseLong(data[0]);

                if (this.timeMillis < System.currentTimeMillis() / 1000) {
                    this.timeMillis = this.timeMillis * 1000;
                }
                this.type = Integer.parseInt(data[1]);
                if (data.length > 2) {
                    this.number = data[2];
                }

            } catch (Exception e) {
            }
        }

    }

    /**
     * Raw-file totals for one number: the plain counts and seconds cover every call with its ring
     * time, and the answered counts and seconds cover answered calls with their talk time.
     */
    public class NumberStats {
        public String number = null;
        public int inCount = 0;
        public int inAnswered = 0;
        public int inSeconds = 0;
        public int inAnsweredSeconds = 0;
        public int outCount = 0;
        public int outAnswered = 0;
        public int outSeconds = 0;
        public int outAnsweredSeconds = 0;

        public NumberStats(CallRecord record) {
            addRecord(record);
        }

        /**
         * The first record fixes the number, and records for any other number are ignored; an
         * incoming call counts as answered only when answerSec is set.
         */
        public void addRecord(CallRecord record) {
            if (this.number == null) {
                this.number = record.number;
            } else if (!this.number.equals(record.number)) {
                return;
            }
            if (record.incoming) {
                this.inCount++;
                this.inSeconds = record.ringSeconds() + this.inSeconds;
                if (record.answerSec == 0) {
                    return;
                }
                this.inAnswered++;
                this.inAnsweredSeconds = record.talkSeconds() + this.inAnsweredSeconds;
                return;
            }
            this.outCount++;
            this.outSeconds = record.ringSeconds() + this.outSeconds;
            if (record.answerSec != 0) {
                this.outAnswered++;
                this.outAnsweredSeconds = record.talkSeconds() + this.outAnsweredSeconds;
            }
        }
    }

}
