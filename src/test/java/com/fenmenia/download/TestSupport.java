package com.fenmenia.download;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.fenmenia.download.common.AlramDlgUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh process's singletons, MainActivity opened as the launcher opens
 * it, waiting on the app's threads, and a local HTTP server on 127.0.0.1.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Forgets the app's singletons and dialogs, as a new process would start without them. */
    static void reset() {
        SingletonManager.instance = null;
        DBManager.instance = null;
        AlramDlgUtil.progressDialog = null;
        AlramDlgUtil.progressDialog2 = null;
        AlramDlgUtil.progressDialog3 = null;
        AlramDlgUtil.asyncDialog = null;
    }

    static MainActivity startMain() {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Runs the main looper (its clock too) while the app's threads work, until done or 30 s. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static String address(HttpServer server) {
        return "127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers with status, type and body (headers only for HEAD). */
    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head)
            exchange.getResponseBody().write(body);
        exchange.close();
    }
}
