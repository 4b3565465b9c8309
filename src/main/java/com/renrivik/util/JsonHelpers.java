/*
 * Puts a value into a JSONObject under a key, unboxing Booleans and swallowing any exception the
 * put throws.
 */
package com.renrivik.util;

import org.json.JSONObject;

public class JsonHelpers {
    public static void putArg(JSONObject args, String key, Object arg) {
        try {
            if (arg instanceof Boolean) {
                args.put(key, ((Boolean)arg).booleanValue());
            } else {
                // A null arg removes the key, as JSONObject.put does for null values.
                args.put(key, arg);
            }
        } catch (Exception e) {
            // ignored.
        }
    }
}
