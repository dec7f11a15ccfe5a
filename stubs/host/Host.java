/*
 * The host's part, for the start and the tests, done as the phone does it: registers the call-log and
 * contacts stand-ins (seeded from sample-calls.csv and sample-contacts.csv), grants the permissions
 * the user grants, creates MyService and hands its binder to bindService (Robolectric does neither by
 * itself), and launches MainActivity from the manifest's launcher intent.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import cn.elrenia.calltime.MainActivity;
import cn.elrenia.calltime.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class Host {
    public static final String[] PERMISSIONS = {
            "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
            "android.permission.CALL_PHONE", "android.permission.INTERNET",
            "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.PROCESS_OUTGOING_CALLS"};

    public static MyService service;

    private Host() {
    }

    /** Registers the stand-ins, seeded with the samples when seed is set, and the service. */
    public static void install(boolean seed) throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        if (seed) {
            for (String[] call : sample("sample-calls.csv")) {
                addCall(call[0], Integer.parseInt(call[1]), Integer.parseInt(call[2]), call[3], call[4]);
            }
            for (String[] contact : sample("sample-contacts.csv")) {
                addContact(Integer.parseInt(contact[0]), contact[1], contact[2]);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        service = Robolectric.setupService(MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(null));
    }

    /** A call in the phone's log; date as yyyy-MM-dd HH:mm:ss. */
    public static void addCall(String date, int type, int duration, String number, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime());
        values.put("type", type);
        values.put("duration", duration);
        values.put("number", number);
        values.put("name", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** A contact: its name row and its phone row. */
    public static void addContact(int id, String name, String number) {
        Uri data = ContactsContract.Data.CONTENT_URI;
        String[][] rows = {{ContactsProvider.NAME, name}, {ContactsProvider.PHONE, number}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("contact_id", id);
            values.put("lookup", "lookup" + id);
            values.put("display_name", name);
            values.put("mimetype", row[0]);
            values.put("data1", row[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(data, values);
        }
    }

    /** Starts the activity that the manifest's launcher intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    private static List<String[]> sample(String name) throws Exception {
        List<String[]> rows = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                Host.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8));
        reader.readLine();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            rows.add(line.split(",", -1));
        }
        reader.close();
        return rows;
    }
}
