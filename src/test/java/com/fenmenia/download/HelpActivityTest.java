/*
 * Robolectric tests of the help flow. MainActivity's help button starts HelpActivity for a result,
 * and HelpActivity's eight-page pager can open the web help. Closing help sends a cancelled result
 * back, which MainActivity answers by maybe opening the address-entry screen. Whether help opens,
 * and whether the entry screen follows, depends on the SingletonManager fields gumsooyong and
 * onesotre. The tests set these before the click that reads them. Another test rebuilds
 * HelpActivity under a Glide instance that records every image request.
 */
package com.fenmenia.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpPagesWebHelpThenStartPageEntry() {
        MainActivity main = TestSupport.startMain();
        SingletonManager.getInstance().gumsooyong = "1"; // as a check-in answer that allows help
        // Drops the launches recorded during start-up, so the next read returns the help launch.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.id_help).performClick();
        // Pops the oldest recorded launch. Its request code is what MainActivity later matches
        // when the result comes back through receiveResult.
        IntentForResult help = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HelpActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(10002, help.requestCode);

        // Builds HelpActivity from the very intent MainActivity sent, so any extras carry over.
        // setup runs create, start and resume.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help.intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(8, pager.getAdapter().getCount());
        // Index 7 is the last of the 8 pages.
        pager.setCurrentItem(7);
        // Runs the queued main-looper work so the fragment for page 7 is created and its view
        // inflated before the lookup below.
        shadowOf(getMainLooper()).idle();
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds page 7.
        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":7").getView());

        activity.findViewById(R.id.bt_webhelp).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        HelpWebviewActivity webActivity = Robolectric.buildActivity(HelpWebviewActivity.class, web).setup().get();
        WebView view = webActivity.findViewById(R.id.webvw);
        assertEquals("http://appmaker.example/app/sayhelp.html", shadowOf(view).getLastLoadedUrl());

        // Robolectric does not route a finished activity's result on its own. receiveResult hands
        // MainActivity RESULT_CANCELED for the original intent, which is matched by request code
        // 10002.
        activity.findViewById(R.id.bt_close).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(help.intent, Activity.RESULT_CANCELED, null);
        IntentForResult entry = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyAutoCompleteTextView.class.getName(), entry.intent.getComponent().getClassName());
        assertEquals(10001, entry.requestCode);
        assertEquals("0", entry.intent.getStringExtra("setup"));
        assertEquals("", entry.intent.getStringExtra("url"));
    }

    /** A help page that the system rebuilds (rotation) asks Glide for its own image again. */
    @Test
    public void rebuiltHelpPageKeepsItsImage() throws Exception {
        // A copy-on-write list, so Glide's callbacks can add while the waitFor polling reads.
        List<Object> asked = new CopyOnWriteArrayList<>();
        // Removes any existing Glide instance, so the one built next, carrying the recording
        // listener, is the one the pages use.
        Glide.tearDown();
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> t, boolean first) {
                // add returns true here, and a listener returning true tells Glide not to pass the
                // result to the target. Only the requested model matters to this test.
                return asked.add(model);
            }

            public boolean onResourceReady(Object r, Object model, Target<Object> t, DataSource s, boolean first) {
                return asked.add(model);
            }
        }));
        TestSupport.startMain();
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        ((ViewPager) help.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        assertTrue(TestSupport.waitFor(() -> asked.contains("http://appmaker.example/app/help/4.PNG")));
        asked.clear();
        // Destroys and rebuilds the activity with its saved state. After the clear, a new request
        // for 3.PNG shows that a restored page loaded its own image again.
        help.recreate();
        assertTrue(TestSupport.waitFor(() -> asked.contains("http://appmaker.example/app/help/3.PNG")));
        // Removes the recording Glide instance so later tests get a fresh one.
        Glide.tearDown();
    }

    @Test
    public void helpAndEntryFollowStoreFlags() {
        MainActivity main = TestSupport.startMain();
        shadowOf(main).clearNextStartedActivities();
        SingletonManager.getInstance().gumsooyong = "0"; // no help in that mode
        main.findViewById(R.id.id_help).performClick();
        // Nothing is launched for result while gumsooyong is "0".
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // gumsooyong is still "0" here, so it is onesotre = "1" that lets this click start help.
        SingletonManager.getInstance().onesotre = "1"; // help, but no start-page entry after it
        main.findViewById(R.id.id_help).performClick();
        IntentForResult help = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10002, help.requestCode);
        shadowOf(main).receiveResult(help.intent, Activity.RESULT_CANCELED, null);
        // With onesotre "1", the cancelled help result starts no address-entry screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
