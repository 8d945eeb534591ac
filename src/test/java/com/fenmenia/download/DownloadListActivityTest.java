/*
 * Robolectric checks of the file list opened from MainActivity, the folder scan behind it, the
 * folder picker, and playing a clip from the list. setUp starts the main screen, waits for its
 * first scan and records the download folder. Each case then creates files, opens the list through
 * the real button or dialog, and drives rows by laying out the RecyclerView and clicking its
 * children. openList checks the intent MainActivity started before building the list from that
 * same intent.
 */
package com.fenmenia.download;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmenia.download.utils.CVideoList;
import com.fenmenia.download.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    MainActivity main;
    File dir;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        // the start's folder scan is over (it resets the node list the rows read)
        assertTrue(TestSupport.waitFor(() -> SingletonManager.getInstance()._tCount > 0));
        // Taken after the scan so the files each case creates land in the folder the list will
        // show.
        dir = main.getDownloadLocation();
        // Clears activities started during startup, so openList sees only the one the case itself
        // launches.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * Creates missing parent folders; createNewFile leaves an existing file untouched.
     */
    static File make(File f) throws Exception {
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /** Lays the list out and returns its rows. */
    static List<View> rows(DownloadListActivity a) {
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 480×2000 px. Only rows that fit in that height become children.
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            rows.add(rv.getChildAt(i));
        return rows;
    }

    static List<String> names(DownloadListActivity a) {
        List<String> names = new ArrayList<>();
        for (View row : rows(a))
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        return names;
    }

    /**
     * Takes the next activity started for a result, checks its class, request code and "type"
     * extra, then builds a DownloadListActivity from that same intent.
     */
    DownloadListActivity openList(Activity from, int code, String type) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(DownloadListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(code, started.requestCode);
        assertEquals(type, started.intent.getStringExtra("type"));
        return Robolectric.buildActivity(DownloadListActivity.class, started.intent).setup().get();
    }

    @Test
    public void listsOpensFoldersAndDeletes() throws Exception {
        File doomed = make(new File(dir, "b.txt"));
        make(new File(dir, "a.mp3"));
        make(new File(dir, "sub/inner.txt"));
        main.findViewById(R.id.bt_downlist).performClick();
        DownloadListActivity list = openList(main, 10, "1");

        List<String> top = names(list);
        // The folder is expected first, while the two files may come in either order, so the rest
        // is compared as a set.
        assertEquals("sub", top.get(0));
        assertEquals(new HashSet<>(Arrays.asList("sub", "a.mp3", "b.txt")), new HashSet<>(top));
        // A folder row hides its size; an empty file shows "0 B".
        assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.size).getVisibility());
        assertEquals("0 B", ((TextView) rows(list).get(1).findViewById(R.id.size)).getText().toString());

        // A long press in type "1" asks for confirmation. The positive button deletes the file,
        // and idling the main looper runs the reload and snackbar.
        rows(list).get(top.indexOf("b.txt")).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(doomed.exists());
        assertEquals(Arrays.asList("sub", "a.mp3"), names(list));

        // Row 0 is "sub". Opening it raises mTreeSteps to 1, and the two backs first return to the
        // top, then close the list.
        rows(list).get(0).performClick();
        assertEquals(Arrays.asList("inner.txt"), names(list));
        assertEquals(1, SingletonManager.getInstance().mTreeSteps);
        list.onBackPressed();
        assertEquals(Arrays.asList("sub", "a.mp3"), names(list));
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /**
     * Returns null when no child has that title, so a missing level surfaces as the assertNotNull
     * failing.
     */
    static TreeNode<CVideoList> child(TreeNode<CVideoList> node, String title) {
        for (TreeNode<CVideoList> c : node.getChildren())
            if (c.getData().title.equals(title))
                return c;
        return null;
    }

    /** The scan behind the list: each entry keeps its own folder's path, nesting and renamed names. */
    @Test
    public void scanKeepsPathsNestingAndNames() throws Exception {
        // Expected titles: the four top-level names plus 60 files in each of f0 to f3, which is
        // 244. The scan's node list adds the four folders and one root, giving 249.
        List<String> titles = new ArrayList<>(Arrays.asList("clip.mkv", "song.m4a", "deep", "x.txt"));
        make(new File(dir, "clip.mkv"));
        make(new File(dir, "song.m4a"));
        make(new File(dir, "f0/deep/x.txt"));
        for (int f = 0; f < 4; f++) // sibling folders whose scans run together
            for (int n = 0; n < 60; n++) {
                make(new File(dir, "f" + f + "/n" + n + ".txt"));
                titles.add("n" + n + ".txt");
            }
        SingletonManager sm = SingletonManager.getInstance();
        List<CVideoList> nodes = sm.getNodeList();
        main.BringupFilelist();
        assertTrue(TestSupport.waitFor(() -> nodes.size() == titles.size() + 4 + 1));

        // The scan is expected to rename clip.mkv to clip.mp4 and song.m4a to song.mp3 on disk.
        assertTrue(new File(dir, "clip.mp4").exists());
        assertTrue(new File(dir, "song.mp3").exists());
        // Index 0 is the root node and is skipped; every other entry's path must equal its own
        // file's path.
        for (CVideoList vd : nodes.subList(1, nodes.size()))
            assertEquals(vd.mFile.getPath(), vd.path);
        assertNotNull(child(child(child(sm.getVideoListRoot(), "f0"), "deep"), "x.txt"));

        // a folder taken as the scan's top
        CVideoList f1 = new CVideoList();
        f1.title = "f1";
        sm.videoadd(f1);
        main.BringupFilelist();
        assertTrue(TestSupport.waitFor(() -> nodes.size() == 61 && nodes.get(1).path.startsWith(dir + "/f1/")));
    }

    @Test
    public void setMinePicksFolder() throws Exception {
        // Type "2" starts at the storage root, so the folder and file are made there.
        File root = Environment.getExternalStorageDirectory();
        File mine = new File(root, "mine");
        mine.mkdirs();
        make(new File(root, "note.txt"));
        main.showDownloadFolder();
        // The fourth item of the download-folder dialog is expected to open the list in type "2"
        // with request code 11.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        DownloadListActivity list = openList(main, 11, "2");

        List<String> names = names(list);
        // A long press on a file does nothing in type "2"; one on the folder finishes the list.
        // The folder is then saved under "downloadlocate" and becomes the main screen's download
        // location.
        rows(list).get(names.indexOf("note.txt")).performLongClick();
        assertFalse(list.isFinishing());
        rows(list).get(names.indexOf("mine")).performLongClick();
        assertTrue(list.isFinishing());
        assertEquals(mine.getAbsolutePath(), PrefUtil.getStrValue(main, "downloadlocate", null));
        assertEquals(mine, main.getDownloadLocation());
    }

    /**
     * Sends two taps 100 ms apart at x, y 100. The down times are 0, 0, 100, 100 ms and the event
     * times 0, 50, 100, 150 ms after t.
     */
    static void doubleTap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + i * 50, actions[i], x, 100, 0));
    }

    @Test
    public void mp4PlaysSeeksKeepsPositionAndBackOpensList() throws Exception {
        File clip = make(new File(dir, "sub/clip.mp4"));
        main.findViewById(R.id.bt_downlist).performClick();
        DownloadListActivity list = openList(main, 10, "1");
        // The first click opens "sub"; its only row is then clip.mp4, and the second click plays
        // it.
        rows(list).get(0).performClick();
        rows(list).get(0).performClick();
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // An mp4 is expected to open FullScreenActivity with request code 1000 and the file's path
        // in "path", rather than the ACTION_VIEW intent.
        assertEquals(1000, started.requestCode);
        assertEquals(clip.getPath(), started.intent.getStringExtra("path"));

        ActivityController<FullScreenActivity> c = Robolectric.buildActivity(FullScreenActivity.class, started.intent).setup();
        int width = c.get().getResources().getDisplayMetrics().widthPixels;
        // A double tap on the right quarter is expected to skip ahead to 5000 ms, and one on the
        // left quarter back to 0.
        doubleTap(c.get().mVideoView, width * 3 / 4);
        assertEquals(5000, c.get().mVideoView.getCurrentPosition());
        c.recreate(); // rotation: "seek" is saved and restored
        FullScreenActivity play = c.get();
        assertEquals(clip.getPath(), shadowOf(play.mVideoView).getVideoPath());
        assertEquals(5000, play.mVideoView.getCurrentPosition());
        doubleTap(play.mVideoView, width / 4);
        assertEquals(0, play.mVideoView.getCurrentPosition());

        // Back from the player starts a new list. onCreate resets mTreeSteps, so that list starts
        // at the download folder and one back closes it.
        play.onBackPressed();
        Intent back = shadowOf(play).getNextStartedActivity();
        DownloadListActivity again = Robolectric.buildActivity(DownloadListActivity.class, back).setup().get();
        assertEquals(Arrays.asList("sub"), names(again));
        again.onBackPressed(); // a fresh list is at its top: back closes it
        assertTrue(again.isFinishing());
    }
}
