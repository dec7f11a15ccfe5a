/*
 * Base class for the app's Robolectric tests. Before each test it resets the MainActivity.AppState
 * fields and creates a PortalServer and a Host; after each test it stops the server. Helpers
 * launch the main activity, run the main looper, poll for background work, trigger menu items and
 * views, and read list rows and started intents.
 */
package cn.elrenia.calltime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import host.Host;
import host.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host and the server stand-in for each test; the app's statics as a new process has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PortalServer server;
    protected MainActivity activity;

    @Before
    public void installHost() throws Exception {
        // These statics live across tests in one JVM, so each one is reset here; any field left
        // out would carry the previous test's value into the next test.
        MainActivity.AppState.textSizes = new short[]{18, 18, 18, 18, 18, 18, 18};
        MainActivity.AppState.showCalls = true;
        MainActivity.AppState.sortDesc = true;
        MainActivity.AppState.dumpDebug = false;
        MainActivity.AppState.dedupe = false;
        MainActivity.AppState.headerHeight = 0;
        MainActivity.AppState.mode = 0;
        MainActivity.AppState.dateSource = 1;
        server = new PortalServer();
        Host.install(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences prefs() {
        // The "info" file in mode 0, which is private to the app.
        return RuntimeEnvironment.getApplication().getSharedPreferences("info", 0);
    }

    /** Starts the app as a user who agreed to the terms before. */
    protected MainActivity startAgreed() throws Exception {
        // commit rather than apply, so the flag is on disk before the launch reads it.
        prefs().edit().putBoolean("agreeXieyi", true).commit();
        activity = Host.launch().get();
        // Runs the work posted to the main thread so the first screen is built before the test
        // inspects it.
        idle();
        return activity;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work (server requests, downloads) finish, for 10 s at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s limit; each round also runs the main-looper tasks, so
        // results that background threads post back get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    protected void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    /** The rows below the list's header, or below the info text where the list has no header. */
    protected List<View> rows() {
        List<View> rows = new ArrayList<>();
        // currentRow is the header row; indexOfChild returns -1 when the header is not in the
        // list, and max turns that into 0, the info text, so rows still start at index 1.
        int header = Math.max(activity.listLayout.indexOfChild(activity.currentRow), 0);
        for (int i = header + 1; i < activity.listLayout.getChildCount(); i++) {
            rows.add(activity.listLayout.getChildAt(i));
        }
        return rows;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected Intent nextStarted() {
        // Each call takes the next intent the activity started, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
