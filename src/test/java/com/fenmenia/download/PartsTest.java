/*
 * Unit tests for the app's building blocks, each driven through its public calls. JSONHttpCom's
 * form encoding and error codes are checked against a local HTTP server, with the callback
 * required on the main looper thread. DelayedCommand timing is checked with Robolectric's
 * simulated main-looper clock. ThreadCommand is checked to run its work on another thread and
 * report back on the main thread. EventManager dispatch and removal are traced per event id, and
 * DBManager's download rows and password row are read back after each change. Cancelling is tested
 * for each command type to show that the result callback never fires.
 */
package com.fenmenia.download;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.fenmenia.download.restfull.Command;
import com.fenmenia.download.restfull.DelayedCommand;
import com.fenmenia.download.restfull.EventManager;
import com.fenmenia.download.restfull.JSONHttpCom;
import com.fenmenia.download.restfull.ThreadCommand;
import com.fenmenia.download.utils.CDownloadinfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The parts callers build on: JSONHttpCom, DelayedCommand, ThreadCommand, EventManager, DBManager. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Volatile so a write from whichever thread runs the callback is seen by the waitFor polling.
     */
    volatile Thread firedOn;

    private JSONHttpCom post(String address, String path) throws Exception {
        // Reset first, so a result from an earlier call can't satisfy the wait.
        firedOn = null;
        JSONHttpCom com = new JSONHttpCom(RuntimeEnvironment.getApplication(), "http://" + address + path);
        com.setOnCommandResult(c -> firedOn = Thread.currentThread());
        com.addPostBody("q", "50% a+b");
        com.addPostBody("k", "\uD55C&");
        com.execute();
        assertTrue(path + " fires", TestSupport.waitFor(() -> firedOn != null));
        // The result callback is posted to the main looper thread, not run on the network thread.
        assertSame(getMainLooper().getThread(), firedOn);
        return com;
    }

    @Test
    public void jsonHttpComPostsFormAndReportsTheReply() throws Exception {
        List<String> posted = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = TestSupport.serve(ex -> {
            posted.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            String path = ex.getRequestURI().getPath();
            // The reply depends on the path: a success object, a failure with a message, or HTML
            // that is not JSON.
            String body = path.equals("/ok") ? "{\"status\":\"ok\",\"idx\":\"7\"}"
                    : path.equals("/fail") ? "{\"status\":\"fail\",\"message\":\"bad\"}"
                    : "<html>down</html>";
            TestSupport.reply(ex, 200, "application/json", body.getBytes(UTF_8));
        });
        try {
            String address = TestSupport.address(server);
            JSONHttpCom ok = post(address, "ok");
            assertEquals("q=50%25+a%2Bb&k=%ED%95%9C%26", posted.get(0));
            assertEquals(Command.ERR_SUCCESS, ok.getErrorCode());
            assertEquals("7", ok.getBody().getString("idx"));

            JSONHttpCom fail = post(address, "fail");
            // A "fail" status maps to ERR_JSON_API_FAILED, and the reply's message comes back
            // through getErrorMsg.
            assertEquals(JSONHttpCom.ERR_JSON_API_FAILED, fail.getErrorCode());
            assertEquals("bad", fail.getErrorMsg());

            JSONHttpCom html = post(address, "html");
            assertNull(html.getBody());
            assertEquals(JSONHttpCom.ERR_JSON_INVALID_FORMAT, html.getErrorCode());

            // An unreachable address gives ERR_JSON_NO_CONNECTION without reaching the server.
            assertEquals(JSONHttpCom.ERR_JSON_NO_CONNECTION, post(TestSupport.NO_SERVER, "ok").getErrorCode());

            // cancelled while the request is out: its reply reaches no one
            firedOn = null;
            JSONHttpCom cancelled = new JSONHttpCom(RuntimeEnvironment.getApplication(), "http://" + address + "ok");
            cancelled.setOnCommandResult(c -> firedOn = Thread.currentThread());
            cancelled.execute();
            cancelled.cancel();
            // The ok, fail and html calls reached the server and the unreachable one did not, so a
            // count of 4 means the cancelled request was still sent.
            assertTrue(TestSupport.waitFor(() -> posted.size() == 4));
            // Gives the reply time to arrive, then runs any main-looper work queued for up to a
            // second. firedOn staying null shows that cancel dropped the callback.
            Thread.sleep(300);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(firedOn);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void delayedCommandFiresAfterItsDelayUnlessCancelled() {
        List<Command> fired = new ArrayList<>();
        DelayedCommand later = new DelayedCommand(1000);
        later.setOnCommandResult(fired::add);
        DelayedCommand cancelled = new DelayedCommand(1000);
        cancelled.setOnCommandResult(fired::add);
        DelayedCommand now = new DelayedCommand(0);
        now.setOnCommandResult(fired::add);

        later.execute();
        cancelled.execute();
        cancelled.cancel();
        now.execute();
        // Nothing fires during execute, not even with a delay of 0. The commands wait for the main
        // looper to run.
        assertEquals(0, fired.size());
        // At 999 ms only the 0 ms command has fired. The 1000 ms command fires in the next step,
        // and the cancelled one never does.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of(now), fired);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(List.of(now, later), fired);
    }

    @Test
    public void threadCommandWorksOffThreadAndFiresBackUnlessCancelled() throws Exception {
        Thread[] worker = new Thread[1];
        ThreadCommand cmd = new ThreadCommand() {
            @Override
            public void handleCommand() {
                worker[0] = Thread.currentThread();
            }
        };
        cmd.setOnCommandResult(c -> firedOn = Thread.currentThread());
        cmd.execute();
        assertTrue(TestSupport.waitFor(() -> firedOn != null));
        // handleCommand ran on a worker thread that is not the thread the callback used.
        assertNotSame(firedOn, worker[0]);
        assertSame(getMainLooper().getThread(), firedOn);

        int[] count = new int[2];
        ThreadCommand stopped = new ThreadCommand() {
            @Override
            public void handleCommand() {
                count[0]++;
            }
        };
        stopped.setOnCommandResult(c -> count[1]++);
        stopped.execute();
        stopped.cancel(); // waits for handleCommand, whose completion is then queued
        // Runs the completion that was queued. handleCommand ran once, but the callback did not
        // run after cancel.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, count[0]);
        assertEquals(0, count[1]);
    }

    @Test
    public void eventManagerDispatchesToEachListenerUntilRemoved() {
        EventManager em = EventManager.getInstance();
        // The manager is a process-wide singleton, so close clears listeners left by other tests.
        // The end of this test shows that close removes every listener.
        em.close();
        List<String> got = new ArrayList<>();
        EventManager.OnEventDispatchedListener a = (id, d) -> got.add("a" + id + d);
        EventManager.OnEventDispatchedListener once = new EventManager.OnEventDispatchedListener() {
            @Override
            public void onEventDispatched(int id, Object d) {
                got.add("once" + id + d);
                // A listener may unregister itself during dispatch, so it sees only the first
                // event.
                em.unregisterObserver(id, this);
            }
        };
        em.registerObserver(1, a);
        em.registerObserver(1, once);
        em.registerObserver(2, (id, d) -> got.add("two"));
        em.dispatchEvent(1, "x");
        em.dispatchEvent(1, "y");
        em.dispatchEvent(3, "z");
        // Trace: "x" reaches a, then once. "y" reaches only a, since once has gone. Id 3 has no
        // listeners, and id 2 is never dispatched before close.
        assertEquals(List.of("a1x", "once1x", "a1y"), got);
        em.unregisterObserver(1, a);
        // With a removed, id 1 has no listeners and got stays at 3.
        em.dispatchEvent(1, "w");
        em.registerObserver(1, a);
        em.close();
        // After close, even the re-registered a and the id 2 listener get nothing, so the size
        // stays 3.
        em.dispatchEvent(1, "v");
        em.dispatchEvent(2, "v");
        assertEquals(3, got.size());
    }

    @Test
    public void dbRowsInsertedAreReadBackAndChangedOnlyWhereNamed() {
        // MainActivity only as the context the app gives DBManager; the screen is not started.
        TestSupport.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        SingletonManager.getInstance().init(main, main);
        DBManager db = DBManager.getInstance();
        db.Init(main);
        List<CDownloadinfo> list = SingletonManager.getInstance().getDownloadInfo();
        // Cleared before each load, so each assertion sees only the rows that load read.
        list.clear();
        // As startDownload stores a new download (the queue handler is left pending).
        db.insert_values(null, null, "http://h/a", SingletonManager.getBase64encode("Clip A"), 1111, 0, 0, 1);
        db.load_values();
        db.insert_values(null, null, "http://h/b", SingletonManager.getBase64encode("Clip B"), 1111, 0, 0, 1);
        list.clear();
        db.load_values();
        assertEquals(2, list.size());
        assertEquals("Clip A", list.get(0).mTitle);
        assertEquals("http://h/b", list.get(1).videourl);
        assertEquals("Clip B", list.get(1).mTitle);
        assertEquals(1, list.get(1).indexCode);
        assertFalse(list.get(0).isComplete || list.get(1).isComplete);

        // Only the row with the named URL changes. b becomes complete and not failed, and a
        // becomes failed and not complete.
        db.update_values("http://h/b", 1, 0);
        db.update_values("http://h/a", 0, 1);
        list.clear();
        db.load_values();
        assertTrue(list.get(1).isComplete && !list.get(1).isFailed);
        assertTrue(list.get(0).isFailed && !list.get(0).isComplete);

        // b ends up both complete and failed, and a keeps its earlier state.
        db.update_values2("http://h/b", 1, 1, 0);
        list.clear();
        db.load_values();
        assertEquals("http://h/a", list.get(0).videourl);
        assertTrue(list.get(0).isFailed && !list.get(0).isComplete);
        assertTrue(list.get(1).isComplete && list.get(1).isFailed);

        // With 0, the first loaded row, a, is removed and only b is left.
        db.delete_values(0);
        list.clear();
        db.load_values();
        assertEquals(1, list.size());
        assertEquals("http://h/b", list.get(0).videourl);

        // the password row: the default goes in when none is stored, a saved one replaces it
        assertNull(db.load_password());
        // The first read returned null and stored the default, so this read finds "0000".
        assertEquals("0000", db.load_password());
        db.savedb_password("4321");
        assertEquals("4321", db.load_password());
    }
}
