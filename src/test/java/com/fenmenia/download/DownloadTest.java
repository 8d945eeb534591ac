/*
 * Drives a download end to end against a local HTTP server, from spotting a finished page through
 * the queue dialog, the saved file and the database row. handle() serves a 300 000-byte clip, a
 * 404 while gone is set, a zip once zip is filled, or, while hold is set, a third of the clip held
 * until the latch opens. The volatile gone and hold fields are read on server threads and flipped
 * by the case to change what the next request sees. Results are checked through toasts, progress
 * views, the saved file and row(), which reads the url's T_DWONLOADINFO flags.
 */
package com.fenmenia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenmenia.download.utils.CDownloadinfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yausername.youtubedl_android.UpdateLoading;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Spotting a video page, its title, download, queue dialog, resume at start and update. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * All zeros; only the length matters, checked against the saved file.
     */
    static final byte[] VIDEO = new byte[300_000];
    HttpServer server;
    String clip;
    /**
     * volatile because the server's handler threads read these while the case thread writes them.
     */
    volatile boolean gone;
    volatile CountDownLatch hold;
    byte[] zip;

    @Before
    public void serve() throws IOException {
        server = TestSupport.serve(this::handle);
        clip = "http://" + TestSupport.address(server) + "clip.mp4";
    }

    @After
    public void stop() {
        // Lets any held response finish, so its handler thread is not left waiting on the latch.
        if (hold != null)
            hold.countDown();
        server.stop(0);
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        if (path.equals("/update.zip") && zip != null) {
            TestSupport.reply(x, 200, "application/zip", zip);
        } else if (!path.equals("/clip.mp4") || gone) {
            TestSupport.reply(x, 404, "text/html", "none".getBytes());
        } else if (hold == null || x.getRequestMethod().equals("HEAD")) {
            TestSupport.reply(x, 200, "video/mp4", VIDEO);
        } else { // a third of the file, then the rest once the test lets it go
            x.getResponseHeaders().set("Content-Type", "video/mp4");
            // The full length is announced before the partial write, so the client can show a
            // percentage somewhere between 0 and 100.
            x.sendResponseHeaders(200, VIDEO.length);
            OutputStream out = x.getResponseBody();
            out.write(VIDEO, 0, 100_000);
            out.flush();
            try {
                // The 30-second cap keeps a case that never releases the latch from stalling the
                // server forever.
                hold.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(VIDEO, 100_000, VIDEO.length - 100_000);
            x.close();
        }
    }

    /** The page finishes loading in the browser, as Android reports it. */
    static void finishPage(MainActivity a, String url) {
        WebView web = a.findViewById(R.id.webview);
        web.loadUrl(url);
        // onPageFinished is called directly on the registered client, since the shadow WebView
        // does not load pages itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    static MainActivity startAndSpot(String url) throws InterruptedException {
        MainActivity a = TestSupport.startMain();
        finishPage(a, url);
        // A url counts as spotted once the download button is enabled and the title line starts
        // with "TITLE : clip ".
        assertTrue(TestSupport.waitFor(() -> a.bt_download.isEnabled()
                && a.tv_downloadtitle.getText().toString().startsWith("TITLE : clip ")));
        return a;
    }

    static File saved() {
        return new File(SingletonManager.getInstance().downdir, "clip.mp4");
    }

    static boolean toast(int id) {
        return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(id));
    }

    /** isComplete and isFailed of the url's latest row in T_DWONLOADINFO. */
    static String row(String url) {
        // Returns "isComplete,isFailed" of the last row moveToLast reaches, so "1,0" means
        // finished and "0,1" means failed.
        try (Cursor c = DBManager.getInstance().sqliteDB.rawQuery(
                "SELECT isComplete, isFailed FROM T_DWONLOADINFO WHERE videourl = ?", new String[]{url})) {
            assertTrue(c.moveToLast());
            return c.getInt(0) + "," + c.getInt(1);
        }
    }

    @Test
    public void finishedPageShowsTitleOrFailedCheckToast() throws Exception {
        MainActivity a = startAndSpot(clip);
        assertFalse(toast(R.string.failed_check_url));

        // This path gets a 404, which is expected to show the failed-check toast and leave the
        // download button disabled.
        finishPage(a, "http://" + TestSupport.address(server) + "missing.mp4");
        assertTrue(TestSupport.waitFor(() -> toast(R.string.failed_check_url)));
        assertFalse(a.bt_download.isEnabled());
    }

    @Test
    public void downloadShowsProgressInQueueAndSavesFile() throws Exception {
        MainActivity a = startAndSpot(clip);
        // Set before the click so the clip's GET stops after 100 000 of its 300 000 bytes, holding
        // the row mid-progress.
        hold = new CountDownLatch(1);
        a.bt_download.performClick();
        assertTrue(TestSupport.waitFor(() -> !a.m_Listdowninfo.isEmpty()));
        a.findViewById(R.id.bt_downlistque).performClick();
        CDownloadinfo row = a.m_Listdowninfo.get(0);
        assertTrue(a.mDownloadingDialog.isShowing());
        assertTrue(a.mDownloadingDialog.findViewById(R.id.tv_status) == row.tvDownloadStatus);
        // While held, the bar must be above 0 and below 100, and nothing is saved yet.
        assertTrue(TestSupport.waitFor(() -> row.progressBar.getProgress() > 0));
        assertTrue(row.progressBar.getProgress() < 100);
        assertFalse(saved().exists());

        hold.countDown(); // the rest: the shown row follows to the end
        assertTrue(TestSupport.waitFor(() -> toast(R.string.sootube_downloadsuccessful)));
        assertEquals(100, row.progressBar.getProgress());
        assertTrue(row.tvDownloadStatus.getText().toString().startsWith("100.0% (TIME "));
        assertTrue(a.mDownloadingDialog.findViewById(R.id.tv_status) == row.tvDownloadStatus);
        assertEquals(VIDEO.length, saved().length());
        assertEquals("1,0", row(clip));
        assertTrue(row.isComplete);
    }

    @Test
    public void downloadEndingWhileAppIsAwayIsRecorded() throws Exception {
        MainActivity a = startAndSpot(clip);
        hold = new CountDownLatch(1);
        a.bt_download.performClick();
        assertTrue(TestSupport.waitFor(() -> !a.m_Listdowninfo.isEmpty() && a.m_Listdowninfo.get(0).isStart
                && a.m_Listdowninfo.get(0).progress > 0));
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping here checks that a download ending while the screen is stopped is
        // still recorded and toasted after resume.
        app.callActivityOnPause(a); // e.g. the file list opened over it, or Home
        app.callActivityOnStop(a);
        hold.countDown();
        assertTrue(TestSupport.waitFor(() -> saved().isFile()));
        app.callActivityOnRestart(a);
        app.callActivityOnStart(a);
        app.callActivityOnResume(a);
        assertTrue(TestSupport.waitFor(() -> toast(R.string.sootube_downloadsuccessful)));
        assertEquals("1,0", row(clip));
    }

    @Test
    public void missingFileFailsRowShowsQueueAndRetryDownloads() throws Exception {
        MainActivity a = startAndSpot(clip);
        // Every clip request now gets a 404, so the download is expected to fail, mark its row
        // failed and open the queue dialog.
        gone = true;
        a.bt_download.performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("download failed")));
        CDownloadinfo row = SingletonManager.getInstance().getDownloadInfo().get(0);
        assertTrue(row.isFailed);
        assertEquals("0,1", row(clip));
        assertTrue("queue dialog shown", a.mDownloadingDialog != null && a.mDownloadingDialog.isShowing());
        assertTrue(a.mDownloadingDialog.findViewById(R.id.bt_retry) == row.bt_retry);

        gone = false;
        row.bt_retry.performClick(); // never made visible by the app: clicked as it is wired
        assertTrue(TestSupport.waitFor(() -> toast(R.string.sootube_downloadsuccessful)));
        assertTrue(saved().isFile());
        assertEquals("1,0", row(clip));
        assertFalse(row.isFailed);
    }

    @Test
    public void unfinishedRowIsDownloadedAtStart() throws Exception {
        // Creates the app's database ahead of startup with one started but unfinished row. The
        // main screen is expected to download it again on start.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("fenmenia.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS T_DWONLOADINFO (code INTEGER PRIMARY KEY AUTOINCREMENT,videourl TEXT,"
                + "title TEXT,indexcode INTEGER,isComplete INTEGER,isFailed INTEGER,isStart INTEGER)");
        db.execSQL("INSERT INTO T_DWONLOADINFO (videourl, title, indexcode, isComplete, isFailed, isStart) "
                + "VALUES (?, ?, 0, 0, 0, 1)", new Object[]{clip, SingletonManager.getBase64encode("clip")});
        db.close();

        TestSupport.startMain();
        assertTrue(TestSupport.waitFor(() -> toast(R.string.sootube_downloadsuccessful)));
        assertEquals(VIDEO.length, saved().length());
        assertEquals("1,0", row(clip));
    }

    @Test
    public void updateInstallsProgramOrReportsFailure() throws Exception {
        MainActivity a = TestSupport.startMain();
        // the start's own update: neither app-server.example nor the default address answers
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("binary update failed")));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            // updateYoutubeDL installs this zip, and program() then runs it with python3. Its
            // __main__.py prints one JSON object, so getInfo reads the title "updated".
            z.putNextEntry(new ZipEntry("__main__.py"));
            z.write("print('{\"title\": \"updated\"}')\n".getBytes());
            z.setLevel(0); // a stored padding, so the download reports several steps
            z.putNextEntry(new ZipEntry("pad"));
            // 40 000 bytes span several 8192-byte reads, so more than one percentage reaches
            // onUpdate before 100.
            z.write(new byte[40_000]);
        }
        zip = bytes.toByteArray();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        UpdateLoading callback = new UpdateLoading() {
            public void onStart() { events.add("start"); }
            public void onUpdate(int progress) { events.add("" + progress); }
            public void onUpdateEnd() { events.add("end"); }
            public void onUpdatefailed() { events.add("failed"); }
        };
        String base = "http://" + TestSupport.address(server);
        YoutubeDL.getInstance().updateYoutubeDL(a.getApplication(), base + "update.zip", callback, "0");
        String seen = events.toString();
        // onStart comes first, then percentages ending in 100, then onUpdateEnd.
        assertTrue(seen, seen.startsWith("[start, ") && seen.endsWith(", 100, end]"));
        // The installed script ignores its arguments, so any url yields the same title.
        assertEquals("updated", YoutubeDL.getInstance().getInfo("any").getTitle());

        events.clear();
        // A 404 makes download throw, so only onStart and onUpdatefailed fire before
        // YoutubeDLException is thrown.
        assertThrows(YoutubeDLException.class, () ->
                YoutubeDL.getInstance().updateYoutubeDL(a.getApplication(), base + "missing", callback, "0"));
        assertEquals("[start, failed]", events.toString());
    }
}
