/*
 * Drives MainActivity end to end under Robolectric. The areas covered are the start-up effects,
 * the check-in request sent to a local TLS server and how its reply is applied, a failing
 * self-update download, the browser controls with the address-entry round trip, and the settings
 * dialog. Constants.SERVER_DOMAIN is a static that some tests point at their server, and the
 * @After method puts it back. Preferences written through the settings dialog outlive the
 * activity, so a second startMain in the same test reads them back. Dialogs are found through
 * Robolectric's record of shown dialogs, and launches through the shadow activity's queue of
 * started intents.
 */
package com.fenmenia.download;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmenia.download.common.AlramDlgUtil;
import com.fenmenia.download.common.Constants;
import com.fenmenia.download.utils.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page the web view loads at start, and on Home, while no start page is stored.
     */
    private static final String HOME = "http://app-server.example/studio/sootube2.html";

    /**
     * Runs after every test, so a test that pointed the domain at its own, now stopped, server
     * leaves the next one on TestSupport.NO_SERVER.
     */
    @After
    public void restoreDomain() {
        Constants.SERVER_DOMAIN = TestSupport.NO_SERVER;
    }

    /**
     * Scans every dialog Robolectric saw shown and keeps only AlertDialogs still on screen.
     * String.valueOf turns a null message into "null" instead of throwing. Returns the first
     * match, or null when none matches.
     */
    private static AlertDialog dialogWith(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals(message))
                return (AlertDialog) d;
        return null;
    }

    /**
     * The null default makes an unset key read as null.
     */
    private static String pref(String key) {
        return PrefUtil.getStrValue(RuntimeEnvironment.getApplication(), key, null);
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    /** Job 1: screen, database, file badge, shortcut, known-URL defaults; refused storage ends the app. */
    @Test
    public void startShowsScreenDatabaseBadgeAndShortcut() throws Exception {
        // Set up before start so the badge counts them: one folder and three files. The expected
        // badge of "3" means the folder is not counted.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sootube");
        assertTrue(new File(dir, "folder").mkdirs());
        for (String name : new String[] {"a.mp4", "b.mp3", "c.txt"})
            assertTrue(new File(dir, name).createNewFile());

        MainActivity main = TestSupport.startMain();
        TextView badge = main.findViewById(R.id.tv_badger);
        // Polled rather than read once, so the count may arrive after startMain returns.
        assertTrue(TestSupport.waitFor(() -> "3".equals(badge.getText().toString())));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_topmenu).getVisibility());
        assertEquals(HOME, shadowOf(web(main)).getLastLoadedUrl());

        // Opens the app's database read-only and looks up the table by its exact name in
        // sqlite_master. The try-with-resources closes both cursor and database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("fenmenia.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name='T_DWONLOADINFO'", null)) {
            assertTrue(c.moveToFirst());
        }
        // The shortcut is detected by its broadcast, which Robolectric records on the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        // the built-in known pages (not videos) are all loaded, not only the first
        assertTrue(main.mURL_List.containsAll(Arrays.asList("https://m.youtube.com/", "about:blank", "https://www.google.com/")));

        // the system's answer to the storage request (code FILEPERMISSION_REQUEST = 1): refused
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        // The refusal dialog is found by its message text.
        AlertDialog refused = dialogWith(main.getString(R.string.string_permission_refuse));
        assertNotNull(refused);
        // Refusing alone does not end the app; only the dialog's positive button does.
        assertFalse(main.isFinishing());
        refused.getButton(BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before finishing is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Job 2: check-in posts the device fields; notice, URL list and newer version are applied. */
    @Test
    public void checkInPostsDeviceFieldsAndAppliesAnswer() throws Exception {
        // A thread-safe list, since the server's handler thread adds to it while the test reads.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Records each request as path|Content-Type|body. The split below relies on no part
        // holding '|', and a form-encoded body writes '|' as %7C.
        HttpServer server = TestSupport.serveTls(ex -> {
            requests.add(ex.getRequestURI().getPath() + "|" + ex.getRequestHeaders().getFirst("Content-Type")
                    + "|" + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // The reply carries a notice to show, a version of "5" against the posted version=1,
            // and one known URL.
            TestSupport.reply(ex, 200, "application/json", ("{\"notice\":\"1\",\"message\":\"hello users\","
                    + "\"version\":\"5\",\"list\":[\"http://known.example/\"]}").getBytes(UTF_8));
        });
        try {
            Constants.SERVER_DOMAIN = TestSupport.address(server);
            MainActivity main = TestSupport.startMain();
            // The known URL reaching mURL_List shows that the reply has been parsed and applied.
            assertTrue(TestSupport.waitFor(() -> main.mURL_List.contains("http://known.example/")));

            String[] req = requests.get(0).split("\\|");
            assertEquals("/fenmenia/login2.php", req[0]);
            assertTrue(req[1].startsWith("application/x-www-form-urlencoded"));
            // The body is split into name=value pairs. Each expected pair must be present, in any
            // order, and extra fields are allowed. The whole body is the failure message. "hl=en"
            // follows from Robolectric's default English locale.
            List<String> form = Arrays.asList(req[2].split("&"));
            for (String field : new String[] {"service=sootube", "device_type=android", "version=1",
                    "osver=" + Build.VERSION.SDK_INT, "hl=en"})
                assertTrue(req[2], form.contains(field));

            assertNotNull(dialogWith("hello users"));
            // The update prompt appears for the reply's version "5" after version=1 was posted.
            AlertDialog update = dialogWith("not lastest version please update app");
            assertNotNull(update);

            // the settings' version line offers the update too
            main.findViewById(R.id.id_down).performClick();
            // mSetupDialog is the dialog the id_down click has just built.
            TextView version = main.mSetupDialog.findViewById(R.id.tv_version);
            assertTrue(version.getText().toString().endsWith("(not lastest ver)"));
            assertEquals(View.VISIBLE, main.mSetupDialog.findViewById(R.id.bt_update).getVisibility());

            Button updateButton = update.getButton(DialogInterface.BUTTON_NEGATIVE); // the wrapper puts its first text there
            assertEquals("update", updateButton.getText().toString());
            updateButton.performClick();
            shadowOf(getMainLooper()).idle();
            // Drains every recorded launch and keeps the last ACTION_VIEW one, since start-up may
            // have started others first.
            Intent market = null;
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                if (Intent.ACTION_VIEW.equals(i.getAction()))
                    market = i;
            assertEquals("market://details?id=com.fenmenia.download", market.getDataString());
            // Choosing update also finishes the main screen.
            assertTrue(main.isFinishing());
        } finally {
            // In finally, so the server stops even when an assertion fails. A delay of 0 closes it
            // at once.
            server.stop(0);
        }
    }

    /** Job 2, error path: a reply that is not JSON reaches respLogin on the main thread, which takes its offline values. */
    @Test
    public void nonJsonCheckInReplyTakesOfflineValues() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = TestSupport.serveTls(ex -> {
            asked.add(ex.getRequestURI().getPath());
            TestSupport.reply(ex, 200, "text/html", "<html>maintenance</html>".getBytes(UTF_8));
        });
        try {
            Constants.SERVER_DOMAIN = TestSupport.address(server);
            MainActivity main = TestSupport.startMain();
            // Exactly one request, to the check-in path.
            assertEquals(Arrays.asList("/fenmenia/login2.php"), asked);
            SingletonManager sm = SingletonManager.getInstance();
            // The offline values are front "0", time "30", update "1" and gumsooyong "0". With
            // gumsooyong "0" the help button stays shut, as HelpActivityTest shows.
            assertEquals(Arrays.asList("0", "30", "1", "0"), Arrays.asList(sm.front, sm.time, sm.update, sm.gumsooyong));
            // A non-JSON reply raises no update prompt.
            assertNull(dialogWith("not lastest version please update app"));
        } finally {
            server.stop(0);
        }
    }

    /** The app's own APK download: when it fails, nothing is uninstalled or installed. */
    @Test
    public void failedApkDownloadLeavesTheAppAlone() throws Exception {
        MainActivity main = TestSupport.startMain();
        shadowOf(main).clearNextStartedActivities();
        // Starting the download sets the static AlramDlgUtil.progressDialog. Once the failure path
        // dismisses it, the field is null again, and no launch was recorded, so nothing was
        // installed or uninstalled.
        main.download_WebLink(); // its host can't be reached here
        assertNotNull(AlramDlgUtil.progressDialog);
        assertTrue(TestSupport.waitFor(() -> AlramDlgUtil.progressDialog == null));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 3: Go, Home, Back; the address bar opens MyAutoCompleteTextView and its "data" is loaded. */
    @Test
    public void browseWithGoHomeBackAndAddressEntry() throws Exception {
        MainActivity main = TestSupport.startMain();
        WebView webView = web(main);
        EditText url = main.findViewById(R.id.url);
        url.setText("https://www.example.org/a");
        // Go loads the text exactly as typed, since it already has a scheme.
        main.findViewById(R.id.go).performClick();
        assertEquals("https://www.example.org/a", shadowOf(webView).getLastLoadedUrl());
        main.findViewById(R.id.bt_home).performClick();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        // Lets the web view report history, so the back button calls goBack. The shadow counts
        // those calls.
        shadowOf(webView).setCanGoBack(true);
        main.findViewById(R.id.bt_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        ShadowActivity.IntentForResult asked = touchAddressBar(main);
        assertEquals(MyAutoCompleteTextView.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(10001, asked.requestCode);
        assertEquals("https://www.example.org/a", asked.intent.getStringExtra("url"));
        assertEquals("0", asked.intent.getStringExtra("setup"));

        MyAutoCompleteTextView entry = Robolectric.buildActivity(MyAutoCompleteTextView.class, asked.intent).setup().get();
        AutoCompleteTextView field = entry.findViewById(R.id.autoCompleteTextView);
        // Spaces are stripped from the entry. "vimeo .com/ 12" comes back as "vimeo.com/12".
        field.setText("vimeo .com/ 12");
        // Enter submits the entry, which finishes the screen with RESULT_OK and the cleaned text
        // under "data".
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        Intent result = shadowOf(entry).getResultIntent();
        assertEquals("vimeo.com/12", result.getStringExtra("data"));

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
        assertEquals("http://vimeo.com/12", shadowOf(webView).getLastLoadedUrl());
        assertEquals("vimeo.com/12", url.getText().toString());
        assertNotNull(touchAddressBar(main)); // the bar opens the entry screen again
    }

    /**
     * Sends a single ACTION_DOWN at (1,1) to the address bar. It then drains recorded launches
     * until one carries request code 10001, and returns null if none does.
     */
    private static ShadowActivity.IntentForResult touchAddressBar(MainActivity main) {
        main.findViewById(R.id.url).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(main).getNextStartedActivityForResult()) != null)
            if (asked.requestCode == 10001)
                return asked;
        return null;
    }

    /** Job 4: the settings dialog stores its check boxes and start page, and apply hides/shows the top bar. */
    @Test
    public void settingsDialogStoresChoicesAndApplies() throws Exception {
        MainActivity main = TestSupport.startMain();
        View topMenu = main.findViewById(R.id.id_topmenu);
        // The id_down click builds and shows the settings dialog and keeps it in mSetupDialog.
        main.findViewById(R.id.id_down).performClick();
        AlertDialog dialog = main.mSetupDialog;
        assertTrue(dialog.isShowing());
        TextView version = dialog.findViewById(R.id.tv_version);
        // No server answers here, so no newer version is known and the update button stays hidden.
        assertTrue(version.getText().toString().endsWith("(lastest version)"));
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_update).getVisibility());

        ((CheckBox) dialog.findViewById(R.id.check_hidebar)).performClick();
        ((CheckBox) dialog.findViewById(R.id.check_auto)).performClick();
        CheckBox mp3 = dialog.findViewById(R.id.check_push);
        mp3.performClick();
        assertEquals(Arrays.asList("true", "true", "true"), Arrays.asList(pref("topbar"), pref("highQuality"), pref("push")));
        // A second click stores "false", so these preferences hold the strings "true" and "false".
        mp3.performClick();
        assertEquals("false", pref("push"));
        ((EditText) dialog.findViewById(R.id.edit_url)).setText("vimeo.com");
        // The start-page text is stored only by apply, which also closes the dialog and applies
        // topbar to the top menu.
        dialog.findViewById(R.id.bt_apply).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("vimeo.com", pref("url"));
        assertEquals(View.GONE, topMenu.getVisibility());
        main.findViewById(R.id.bt_home).performClick();
        assertEquals("http://vimeo.com", shadowOf(web(main)).getLastLoadedUrl());

        // a new start reads the stored choices back
        MainActivity again = TestSupport.startMain();
        assertEquals(View.GONE, again.findViewById(R.id.id_topmenu).getVisibility());
        assertTrue(again.highQuality);
        // onlyMP3 follows push, which the second click left "false".
        assertFalse(again.onlyMP3);
        assertEquals("http://vimeo.com", shadowOf(web(again)).getLastLoadedUrl());

        again.findViewById(R.id.id_down).performClick();
        CheckBox bar = again.mSetupDialog.findViewById(R.id.check_hidebar);
        assertTrue(bar.isChecked());
        // Unchecking and applying writes "false" and brings the top menu back.
        bar.performClick();
        again.mSetupDialog.findViewById(R.id.bt_apply).performClick();
        assertEquals("false", pref("topbar"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.id_topmenu).getVisibility());
    }
}
