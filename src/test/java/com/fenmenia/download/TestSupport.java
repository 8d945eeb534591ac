package com.fenmenia.download;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.fenmenia.download.common.AlramDlgUtil;
import com.fenmenia.download.common.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * What the tests share: a fresh process's singletons, MainActivity opened as the launcher opens
 * it, waiting on the app's threads, and a local HTTP(S) server on 127.0.0.1.
 */
final class TestSupport {

    /** Where the check-in goes unless a test serves it: a local port that nothing listens on. */
    static final String NO_SERVER;
    /** The local servers' TLS: a new certificate for 127.0.0.1, trusted before anything here uses TLS. */
    static final SSLContext TLS;

    static {
        try (ServerSocket closed = new ServerSocket(0)) {
            NO_SERVER = "127.0.0.1:" + closed.getLocalPort() + "/";
            File store = File.createTempFile("local", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "local",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                    .inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            TLS = SSLContext.getInstance("TLS");
            TLS.init(kmf.getKeyManagers(), null, null);
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Constants.SERVER_DOMAIN = NO_SERVER;
    }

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        try {
            // the check-in's answer (or its failure) is in before a test goes on
            if (!waitFor(() -> main.isServerOk))
                throw new AssertionError("the check-in never answered");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return main;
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
        return start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), handler);
    }

    /** The same over TLS. */
    static HttpsServer serveTls(HttpHandler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(TLS));
        return start(server, handler);
    }

    private static <S extends HttpServer> S start(S server, HttpHandler handler) {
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
