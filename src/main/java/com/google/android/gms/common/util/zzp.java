package com.google.android.gms.common.util;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over org.json values; only zzf is used here.
 */
public final class zzp {
    private static final Pattern BACKSLASH_PATTERN;
    private static final Pattern ESCAPE_CHARS_PATTERN;

    static {
        ESCAPE_CHARS_PATTERN = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
        BACKSLASH_PATTERN = Pattern.compile("\\\\.");
    }

    // Structural equality for JSON values: objects by key set and values, arrays element by element.
    public static boolean zzf(Object o1, Object o2) {
        boolean z = true;
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        if ((o1 instanceof JSONObject) && (o2 instanceof JSONObject)) {
            JSONObject jSONObject = (JSONObject) o1;
            JSONObject jSONObject2 = (JSONObject) o2;
            // Equal key counts plus every key of o1 found in o2 means equal key sets, so one pass
            // is enough.
            if (jSONObject.length() != jSONObject2.length()) {
                return false;
            }
            Iterator keys = jSONObject.keys();
            while (keys.hasNext()) {
                String str = (String) keys.next();
                if (!jSONObject2.has(str)) {
                    return false;
                }
                try {
                    if (!zzf(jSONObject.get(str), jSONObject2.get(str))) {
                        return false;
                    }
                } catch (JSONException e) {
                    // A get that fails counts as a mismatch instead of propagating.
                    return false;
                }
            }
        } else if ((o1 instanceof JSONArray) && (o2 instanceof JSONArray)) {
            JSONArray jSONArray = (JSONArray) o1;
            JSONArray jSONArray2 = (JSONArray) o2;
            if (jSONArray.length() != jSONArray2.length()) {
                return false;
            }
            int index = 0;
            while (index < jSONArray.length()) {
                try {
                    if (!zzf(jSONArray.get(index), jSONArray2.get(index))) {
                        return false;
                    }
                    index++;
                } catch (JSONException e2) {
                    return false;
                }
            }
        } else {
            // Leaves compare by equals, so boxed types must match: Integer 1 and Long 1 differ.
            if (!o1.equals(o2)) {
                z = false;
            }
            return z;
        }
        return true;
    }
}
