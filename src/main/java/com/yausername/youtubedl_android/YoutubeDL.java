/*
 * Finds a youtube-dl program and runs it as a child process for video info, downloads and
 * self-updates. The shared singleton is set up by init, which stores the base folder and a program
 * found on PATH. Every run calls program() afresh, so a zip installed later by updateYoutubeDL is
 * picked up without another init. run() reads stdout line by line, turning "[download] NN%" lines
 * into progress callbacks, while a StreamReader thread drains stderr. A non-zero exit becomes a
 * YoutubeDLException carrying the stderr text.
 */
package com.yausername.youtubedl_android;

import android.app.Application;

import com.yausername.youtubedl_android.mapper.VideoInfo;
import com.yausername.youtubedl_android.utils.PrefUtil;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs youtube-dl as a separate process: an installed update if present, else the one on the PATH.
 */
public class YoutubeDL {
    /**
     * The release updateYoutubeDL fetches when it gets no url.
     */
    public static final String DEFAULT_UPDATE_URL =
            "https://github.com/yausername/youtubedl-lazy/releases/download/2020.06.06/youtube_dl.zip";

    static final String BASE_NAME = "youtubedl-android";
    static final String UPDATE_FILE = "youtube_dl.zip";
    static final String UPDATE_URL_KEY = "youtubedlUpdateUrl";

    /**
     * The outer loop in findOnPath goes over these names, so a yt-dlp anywhere on PATH wins over a
     * youtube-dl in an earlier directory.
     */
    private static final String[] PROGRAM_NAMES = {"yt-dlp", "youtube-dl"};
    /**
     * For example, "[download]  45.3% of 10MiB at 1MiB/s ETA 01:05" gives group 1 "45.3" and group
     * 2 "01:05". A line without "ETA" still matches, leaving group 2 null.
     */
    private static final Pattern PROGRESS =
            Pattern.compile("^\\[download\\]\\s+(\\d+(?:\\.\\d+)?)%(?:.*?\\sETA\\s+(\\S+))?");

    private static final YoutubeDL INSTANCE = new YoutubeDL();

    /**
     * volatile because init may run on one thread while downloads run on others.
     */
    private volatile File baseDir;
    private volatile String pathProgram;

    private YoutubeDL() {
    }

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the wrapper's folder and finds the program; throws when there is none.
     */
    public void init(Application application) throws YoutubeDLException {
        File dir = new File(application.getFilesDir(), BASE_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new YoutubeDLException("failed to create " + dir);
        }
        baseDir = dir;
        pathProgram = findOnPath();
        // Called only to throw at init when neither an installed update nor a PATH program exists,
        // rather than at the first run.
        program();
    }

    /**
     * Runs the program with --dump-json and reads the video's title and description.
     */
    public VideoInfo getInfo(String url) throws YoutubeDLException, InterruptedException {
        List<String> args = new ArrayList<>();
        args.add("--dump-json");
        args.add(url);
        YoutubeDLResponse response = run(args, null, 0);
        try {
            return new VideoInfo(response.getOut());
        } catch (JSONException e) {
            throw new YoutubeDLException("failed to parse video info", e);
        }
    }

    /**
     * Runs the request, reporting each progress line to callback (which may be null).
     * When a run fails after progress had begun, callback.onDownloadfailed(msgcode) is called
     * before the exception is thrown.
     */
    public YoutubeDLResponse execute(YoutubeDLRequest request, DownloadProgressCallback callback, int msgcode)
            throws YoutubeDLException, InterruptedException {
        List<String> args = request.buildCommand();
        // buildCommand always puts the url last, so this inserts "--newline" just before it. The
        // flag makes each progress update a separate line that readLine can see.
        args.add(args.size() - 1, "--newline");
        return run(args, callback, msgcode);
    }

    /**
     * Downloads url (the default release when empty) and installs it as the program later runs use.
     * The onesotre flag is accepted but not used.
     */
    public void updateYoutubeDL(Application application, String url, UpdateLoading callback, String onesotre)
            throws YoutubeDLException {
        if (url == null || url.isEmpty()) {
            url = DEFAULT_UPDATE_URL;
        }
        if (callback != null) {
            callback.onStart();
        }
        File dir = new File(application.getFilesDir(), BASE_NAME);
        // The download goes to a temporary name and is renamed only when complete. This way
        // program(), which checks for UPDATE_FILE, never runs a half-written zip.
        File temp = new File(dir, UPDATE_FILE + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("failed to create " + dir);
            }
            download(url, temp, callback);
            if (!temp.renameTo(new File(dir, UPDATE_FILE))) {
                throw new IOException("failed to install " + temp);
            }
        } catch (IOException e) {
            // Removes any partial file; a zip installed earlier stays in place because the rename
            // never happened.
            temp.delete();
            if (callback != null) {
                callback.onUpdatefailed();
            }
            throw new YoutubeDLException("failed to update youtube-dl from " + url, e);
        }
        // The url is stored only after a successful install.
        PrefUtil.setStrValue(application, UPDATE_URL_KEY, url);
        if (callback != null) {
            callback.onUpdateEnd();
        }
    }

    /**
     * The command that starts the program, looked up at each run so an installed update is picked up.
     */
    private List<String> program() throws YoutubeDLException {
        // Read once into a local so the null check and the use see the same value.
        File dir = baseDir;
        if (dir == null) {
            throw new YoutubeDLException("not initialized");
        }
        File update = new File(dir, UPDATE_FILE);
        if (update.isFile()) {
            // The zip is handed to python3 as its script, so it has to be runnable that way.
            return Arrays.asList("python3", update.getAbsolutePath());
        }
        if (pathProgram != null) {
            return Collections.singletonList(pathProgram);
        }
        throw new YoutubeDLException("youtube-dl not found");
    }

    /**
     * The first executable yt-dlp, else youtube-dl, in the PATH directories; null if none.
     */
    private static String findOnPath() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String name : PROGRAM_NAMES) {
            for (String dir : path.split(File.pathSeparator)) {
                if (dir.isEmpty()) {
                    continue;
                }
                File file = new File(dir, name);
                if (file.isFile() && file.canExecute()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private YoutubeDLResponse run(List<String> args, DownloadProgressCallback callback, int msgcode)
            throws YoutubeDLException, InterruptedException {
        // Copied because Arrays.asList and singletonList give fixed-size lists that addAll cannot
        // grow.
        List<String> command = new ArrayList<>(program());
        command.addAll(args);
        long start = System.currentTimeMillis();
        Process process;
        try {
            process = new ProcessBuilder(command).start();
        } catch (IOException e) {
            throw new YoutubeDLException("failed to start " + command.get(0), e);
        }
        // stderr is drained on its own thread while this thread reads stdout, so neither pipe can
        // fill up and stall the process.
        StreamReader errReader = new StreamReader(process.getErrorStream());
        errReader.start();
        StringBuilder out = new StringBuilder();
        boolean progressSeen = false;
        int exitCode;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
                Matcher matcher = PROGRESS.matcher(line);
                // The pattern is anchored with ^, so only lines that start with "[download]" count
                // as progress.
                if (matcher.find()) {
                    progressSeen = true;
                    if (callback != null) {
                        float progress = Float.parseFloat(matcher.group(1));
                        // The callback is passed to itself so one listener shared by several
                        // downloads can tell them apart.
                        callback.onProgressUpdate(progress, parseEta(matcher.group(2)), callback);
                    }
                }
            }
            // waitFor comes after stdout reaches its end, and join comes after that, so
            // errReader.text is complete before it is read below.
            reader.close();
            exitCode = process.waitFor();
            errReader.join();
        } catch (IOException e) {
            // Killed so the child does not keep running after the reader gave up or the thread was
            // interrupted.
            process.destroy();
            throw new YoutubeDLException("failed to read output of " + command.get(0), e);
        } catch (InterruptedException e) {
            process.destroy();
            throw e;
        }
        long elapsed = System.currentTimeMillis() - start;
        String err = errReader.text.toString();
        if (exitCode != 0) {
            // onDownloadfailed is called only when a progress line was seen. A run that fails
            // before any download starts, such as an unreachable url, only throws.
            if (progressSeen && callback != null) {
                callback.onDownloadfailed(msgcode);
            }
            // The message is the whole stderr text, which may be empty.
            throw new YoutubeDLException(err);
        }
        return new YoutubeDLResponse(command, exitCode, elapsed, out.toString(), err);
    }

    /**
     * Seconds from "ss", "mm:ss" or "hh:mm:ss"; 0 when missing or not a time (e.g. "Unknown").
     */
    private static long parseEta(String eta) {
        // Each part shifts the total by 60. For example, "1:02:03" gives ((0·60+1)·60+2)·60+3 =
        // 3723, and "Unknown" fails to parse and yields 0.
        if (eta == null) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : eta.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /**
     * Copies url into file, reporting percent from Content-Length, or 100 at the end if unknown.
     */
    private static void download(String url, File file, UpdateLoading callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // getContentLength returns -1 when the server sends no length, and that turns off
            // per-chunk percentages.
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && callback != null) {
                        // For example, 4096 bytes done of 8192 gives 50. Only a change of whole
                        // percent is reported, so each value is sent at most once.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onUpdate(percent);
                        }
                    }
                }
            } finally {
                // Closed in the finally block so a failed read still releases the file and stream
                // before the caller deletes the temporary file.
                os.close();
                in.close();
            }
            // With an unknown length, no step was reported, so a single 100 marks the end.
            if (total <= 0 && callback != null) {
                callback.onUpdate(100);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Collects a stream's text on its own thread so the process never blocks on a full pipe.
     */
    private static class StreamReader extends Thread {
        private final InputStream stream;
        /**
         * Read by run() after join(), which makes the appended text visible to that thread.
         */
        final StringBuilder text = new StringBuilder();

        StreamReader(InputStream stream) {
            this.stream = stream;
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
                reader.close();
            } catch (IOException ignored) {
                // the process ended or was destroyed; keep what was read
            }
        }
    }
}
