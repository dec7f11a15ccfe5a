/*
 * A background service with two jobs. Its messenger answers contact-name lookups: message 1
 * carries one number and message 3 a list of numbers, and each number gets its own message-2 reply
 * to the sender's replyTo holding the number and the name. A receiver registered in onCreate and
 * removed in onDestroy appends one line per phone-state or outgoing-call broadcast to the private
 * file 1.dat.
 */
package cn.elrenia.calltime;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务：为号码查联系人姓名；把手机的通话状态记到 1.dat（每行：时间,状态[,号码]）
 */
public class MyService extends Service {
    /**
     * The handler runs on the main looper, so lookups and replies happen on the main thread, one
     * message at a time.
     */
    public Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                answerName((String) msg.obj, msg.replyTo);
            } else if (msg.what == 3) {
                // The loop runs over a copy of the sent list, and each number is answered
                // separately, so a list of n numbers yields n replies.
                for (String number : new ArrayList<>((List<String>) msg.obj)) {
                    answerName(number, msg.replyTo);
                }
            }
        }
    });

    /**
     * Codes written: 3 for an outgoing call with the dialled number, 1 for ringing with the
     * caller's number when there is one, 2 for off-hook, and 0 for idle; any other state writes
     * nothing.
     */
    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String line;
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                line = "3," + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            } else {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    line = number == null ? "1" : "1," + number;
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    line = "2";
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    line = "0";
                } else {
                    return;
                }
            }
            try {
                // The file is opened in append mode for each event and closed again, so a failed
                // write loses only that one line.
                FileOutputStream out = openFileOutput("1.dat", MODE_APPEND);
                // For example, a ringing call from 123 at time t appends "t,1,123".
                out.write((System.currentTimeMillis() + "," + line + "\n").getBytes());
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void onCreate() {
        super.onCreate();
        // The outgoing-call action shares this filter, so both broadcasts reach the one receiver.
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(callStateReceiver, filter);
    }

    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(callStateReceiver);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        // The local binder lets in-process clients reach the service object and, through it, the
        // public messenger.
        return new LocalBinder();
    }

    /** Answers what 2 with {number, name}; a number with no contact gets an empty name. */
    private void answerName(String number, Messenger replyTo) {
        // The name stays "" when the lookup finds nothing or fails, so every request still gets a
        // reply.
        String name = "";
        try {
            // Uri.encode escapes characters such as '+' or '#' so the number fits in the path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // Only the first match's display name is used.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null replyTo or a dead client ends in the catch below, and that reply is dropped.
            replyTo.send(Message.obtain(null, 2, new String[]{number, name}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }
}
