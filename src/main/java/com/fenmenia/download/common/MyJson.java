/*
 * Wraps org.json so callers get a default or null instead of a JSONException. The key getters
 * check isNull first, so a missing key and an explicit JSON null both yield the default. The array
 * editing helpers never modify their input. Each builds and returns a new JSONArray, reading
 * elements back through the getters in this class.
 */
package com.fenmenia.download.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJson {
    /**
     * Returns null for null, empty or malformed text. It also returns null for valid text whose
     * top level is an array, because only JSONObject parsing is tried.
     */
    public static JSONObject parseJSONString(String json) {
        if (json == null || json.length() == 0)
            return null;

        try {
            return new JSONObject(json);
        } catch (JSONException e) {

        }

        return null;
    }

    /**
     * Accepts either an object or an array at the top level. A failed JSONObject parse falls
     * through to a JSONArray attempt, and the result is false only when both fail.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    
    public static int getJsonInt(JSONObject json, String key, int def) {
        if (json.isNull(key))
            return def;

        int result = def;
        try {
            // getInt coerces numbers and numeric strings, e.g. "12" gives 12. A value that cannot
            // be read as a number, such as "abc", leaves the default in place.
            result = json.getInt(key);
        } catch (JSONException e) {
        }

        return result;
    }

    public static String getJsonString(JSONObject json, String key, String def) {
        if (json.isNull(key))
            return def;

        String value = def;
        try {
            // getString converts non-string values to text, so {"n":5} yields "5" rather than the
            // default.
            value = json.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    public static String getJsonString(JSONObject json, String key) {
        return getJsonString(json, key, null);
    }

    public static long getJsonLong(JSONObject json, String key, long def) {
        if (json.isNull(key))
            return def;

        long result = def;
        try {
            result = json.getLong(key);
        } catch (JSONException e) {
        }
        return result;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        try {
            // Returns null when the key is missing or holds something other than an object.
            return json.getJSONObject(key);
        } catch (JSONException e) {
        }

        return null;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
        }

        return null;
    }

    public static JSONObject getJsonObject(JSONArray ary, int index) {
        try {
            return ary.getJSONObject(index);
        } catch (JSONException e) {
        }
        return null;
    }

    public static String getJsonString(JSONArray ary, int index) {
        try {
            return ary.getString(index);
        } catch (JSONException e) {
        }
        return null;
    }

    public static JSONObject findJSONObject(JSONArray ary, String key, String value) {
        int count = ary.length();
        // Returns the first element whose key, read as a string, equals value. An element that is
        // not an object throws, and the break ends the whole search. So in [{"id":"a"}, 3,
        // {"id":"b"}], a search for "b" returns null.
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jo = ary.getJSONObject(i);
                if (jo.has(key)) {
                    String text = jo.getString(key);
                    if (value.equals(text)) {
                        return jo;
                    }
                }
            } catch (JSONException e) {
                break;
            }
        }
        return null;
    }

    public static int findJSONObjectIndex(JSONArray ary, String key, String value) {
        // Same scan as findJSONObject, but it reports the position. It returns -1 when nothing
        // matches or when the loop stops early.
        int count = ary.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jo = ary.getJSONObject(i);
                if (jo.has(key)) {
                    String text = jo.getString(key);
                    if (value.equals(text)) {
                        return i;
                    }
                }
            } catch (JSONException e) {
                break;
            }
        }
        return -1;
    }

    public static JSONArray removeJSONObject(JSONArray ary, int index) {
        JSONArray newAry = new JSONArray();

        int count = ary.length();
        // An index outside 0..length-1 matches no position, so the result is a full copy. Kept
        // elements pass through getJsonObject, so any element that is not an object comes back as
        // null.
        for (int i = 0; i < count; i++) {
            if (i != index)
                newAry.put(getJsonObject(ary, i));
        }

        return newAry;
    }

    public static JSONArray insertJSONObject(JSONArray ary, int index, JSONObject obj) {
        JSONArray newAry = new JSONArray();

        int count = ary.length();
        for (int i = 0; i < count; i++) {
            // obj goes in front of the element at index, e.g. length 3 and index 1 give [a, obj,
            // b, c]. The check runs only inside the loop, so an index equal to the length or
            // beyond adds nothing.
            if (i == index)
                newAry.put(obj);
            newAry.put(getJsonObject(ary, i));
        }

        return newAry;
    }

    public static JSONArray insertJSONString(JSONArray ary, int index, String obj) {
        JSONArray newAry = new JSONArray();

        int count = ary.length();
        // Same insertion rule as insertJSONObject, except that elements are copied as strings
        // through getJsonString.
        for (int i = 0; i < count; i++) {
            if (i == index)
                newAry.put(obj);
            newAry.put(getJsonString(ary, i));
        }

        return newAry;
    }

    public static JSONArray removeString(JSONArray ary, int index) {
        JSONArray newAry = new JSONArray();

        int count = ary.length();
        for (int i = 0; i < count; i++) {
            if (i != index)
                newAry.put(getJsonString(ary, i));
        }

        return newAry;
    }

    public static int findString(JSONArray ary, String str) {
        if (ary == null)
            return -1;

        int count = ary.length();
        for (int i = 0; i < count; i++) {
            // Elements are compared as strings, so a numeric element 7 matches "7". A null array
            // returns -1 before any comparison.
            String temp = getJsonString(ary, i);
            if (str.equals(temp))
                return i;
        }

        return -1;
    }

}
