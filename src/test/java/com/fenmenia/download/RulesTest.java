/*
 * Pins the outputs of the app's size, text, number, JSON-array and settings helpers by calling
 * them with fixed inputs and comparing exact results under Robolectric. Only the settings test
 * keeps state: it reads the application's default shared preferences while they are empty, then
 * writes strings into them and reads again.
 */
package com.fenmenia.download;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenmenia.download.common.MyJson;
import com.fenmenia.download.utils.PrefUtil;
import com.fenmenia.download.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the helpers the jobs rest on, as their javadoc states them. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fileSizesNamesAndExtensions() {
        // 1500 bytes gives 1.0KB, not 1.5KB, so these strings pin the helper's unit step and
        // rounding.
        assertEquals("1.0KB", SingletonManager.getFileSize("1500"));
        assertEquals("999.0Byte", SingletonManager.getFileSize("999"));
        assertEquals("2.0MB", SingletonManager.getFileSize("2500000"));
        assertEquals("0.0Byte", SingletonManager.getFileSize("0"));
        assertEquals("0.0Byte", SingletonManager.getFileSize("-5"));
        // Text that is not a number gives "0.0 Byte" with a space, while a negative count gives
        // "0.0Byte" without one.
        assertEquals("0.0 Byte", SingletonManager.getFileSize("big"));
        // Hangul, digits, letters and whitespace stay; spaces go, tabs stay.
        assertEquals("Hi\uD55C\uAE001", SingletonManager.StringReplace("Hi, \uD55C\uAE00 1!"));
        assertEquals("a\tbc", SingletonManager.StringReplace("a\tb c"));
        // The extension is lowercased and cut at "?" or "%", and only the part after the last dot
        // counts.
        assertEquals("mp4", Helper.fileExt("a/Clip.MP4?x=1"));
        assertEquals("mp3", Helper.fileExt("song.Mp3%20x"));
        assertEquals("gz", Helper.fileExt("pack.tar.gz"));
        assertNull(Helper.fileExt("README"));
        // A dot that comes only after "?" or in the host name gives no extension.
        assertNull(Helper.fileExt("page?v=a.b"));
        assertNull(Helper.fileExt("http://www.example.com/watch"));
    }

    @Test
    public void commaNumbers() {
        assertEquals("1,234,567", TextUtil.getCommaNumber(1234567));
        assertEquals("1,005", TextUtil.getCommaNumber(1005));
        assertEquals("999", TextUtil.getCommaNumber(999));
        assertEquals("0", TextUtil.getCommaNumber(0));
        assertEquals("-1,000,000", TextUtil.getCommaNumber(-1000000));
        assertEquals("12,000", TextUtil.getCommaNumber("12000"));
        assertEquals(1234, TextUtil.getStringCommaNumber("1,234", -1));
        // Any character other than digits and commas makes the text fall back to the given
        // default.
        assertEquals(-1, TextUtil.getStringCommaNumber("1,2x", -1));
        assertEquals(7, TextUtil.getStringCommaNumber("", 7));
    }

    @Test
    public void jsonArraysInsertRemoveAndFind() throws Exception {
        // The ids mix text and a number so that the lookups below show "5" matching the number 5.
        JSONArray ary = new JSONArray("[{\"id\":\"a\"},{\"id\":5},{\"id\":\"c\"}]");
        JSONObject x = new JSONObject("{\"id\":\"x\"}");
        assertEquals("[{\"id\":\"a\"},{\"id\":\"x\"},{\"id\":5},{\"id\":\"c\"}]",
                MyJson.insertJSONObject(ary, 1, x).toString());
        assertEquals("[{\"id\":\"a\"},{\"id\":\"c\"}]", MyJson.removeJSONObject(ary, 1).toString());
        // Index 9 is out of range and the array keeps all three entries, so the insert and remove
        // above built new arrays and left ary unchanged.
        assertEquals(3, MyJson.removeJSONObject(ary, 9).length());
        assertSame(ary.getJSONObject(1), MyJson.findJSONObject(ary, "id", "5"));
        assertNull(MyJson.findJSONObject(ary, "id", "z"));
        assertEquals(2, MyJson.findJSONObjectIndex(ary, "id", "c"));
        assertEquals(-1, MyJson.findJSONObjectIndex(ary, "id", "z"));

        JSONArray s = new JSONArray("[\"p\",\"q\"]");
        assertEquals("[\"p\",\"n\",\"q\"]", MyJson.insertJSONString(s, 1, "n").toString());
        // s still holds two entries here because insertJSONString left it unchanged; findString
        // below relies on that.
        assertEquals("[\"q\"]", MyJson.removeString(s, 0).toString());
        assertEquals(1, MyJson.findString(s, "q"));
        assertEquals(-1, MyJson.findString(s, "z"));
        assertEquals(-1, MyJson.findString(null, "q"));
    }

    @Test
    public void configValuesParseFromTextOrFallBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(2.5f, PrefUtil.getConfigFloat(ctx, "f", 2.5f), 0f);
        assertEquals(-3, PrefUtil.getConfigInt(ctx, "i", -3));
        assertEquals(7L, PrefUtil.getConfigLong(ctx, "l", 7L));
        // Each setting is stored as text, and the getters parse it into a float, int or long.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("f", "1.25")
                .putString("i", "42").putString("l", "9000000000").putString("bad", "x")
                .putBoolean("b", true).commit();
        assertEquals(1.25f, PrefUtil.getConfigFloat(ctx, "f", 0f), 0f);
        assertEquals(42, PrefUtil.getConfigInt(ctx, "i", 0));
        assertEquals(9000000000L, PrefUtil.getConfigLong(ctx, "l", 0L));
        assertTrue(PrefUtil.getConfigBool(ctx, "b", false));
        // Text that does not parse throws instead of returning the default.
        assertThrows(NumberFormatException.class, () -> PrefUtil.getConfigInt(ctx, "bad", 0));
        // The "Default" file is another store: its values are not config values.
        PrefUtil.setStrValue(ctx, "s", "file");
        assertEquals("none", PrefUtil.getConfigString(ctx, "s", "none"));
        assertEquals("file", PrefUtil.getStrValue(ctx, "s", null));
    }
}
