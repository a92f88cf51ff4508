/*
 * Compares two org.json values for structural equality by recursing into nested objects and arrays
 * and using equals on everything else. The class also compiles two regular expressions once, when
 * it is loaded.
 */
package com.google.android.gms.common.util;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over org.json values; only areJsonValuesEquivalent is used here.
 */
public final class JsonUtils {
    private static final Pattern BACKSLASH_PATTERN;
    private static final Pattern ESCAPE_CHARS_PATTERN;

    static {
        ESCAPE_CHARS_PATTERN = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
        BACKSLASH_PATTERN = Pattern.compile("\\\\.");
    }

    // Structural equality for JSON values: objects by key set and values, arrays element by element.
    public static boolean areJsonValuesEquivalent(Object o1, Object o2) {
        // Two nulls count as equal, and a null against any non-null value counts as unequal, so
        // the code below never dereferences null.
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        if ((o1 instanceof JSONObject) && (o2 instanceof JSONObject)) {
            JSONObject object1 = (JSONObject) o1;
            JSONObject object2 = (JSONObject) o2;
            // Equal sizes plus the check that every key of object1 exists in object2 together
            // prove that the two key sets are identical.
            if (object1.length() != object2.length()) {
                return false;
            }
            Iterator<String> keys = object1.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!object2.has(key)) {
                    return false;
                }
                try {
                    if (!areJsonValuesEquivalent(object1.get(key), object2.get(key))) {
                        return false;
                    }
                } catch (JSONException e) {
                    return false;
                }
            }
        } else if ((o1 instanceof JSONArray) && (o2 instanceof JSONArray)) {
            JSONArray array1 = (JSONArray) o1;
            JSONArray array2 = (JSONArray) o2;
            if (array1.length() != array2.length()) {
                return false;
            }
            int index = 0;
            while (index < array1.length()) {
                try {
                    if (!areJsonValuesEquivalent(array1.get(index), array2.get(index))) {
                        return false;
                    }
                    index++;
                } catch (JSONException e) {
                    return false;
                }
            }
        } else {
            // Leaves and mixed kinds are compared with equals, so numbers of different boxed types
            // are unequal: Integer 1 against Long 1 gives false.
            return o1.equals(o2);
        }
        return true;
    }
}
