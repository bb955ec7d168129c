/*
 * Builds an object of the given class through its public no-argument constructor, then copies
 * matching JSON values into its public int fields. One shared instance serves every caller. Fields
 * are matched by exact name, and static fields and fields of other types are left alone.
 */
package com.norvomex.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the public int fields of a class from a JSON object. It never returns null: empty or bad
 * input gives the class's defaults.
 */
public class JsonParser {
    private static final JsonParser INSTANCE = new JsonParser();

    private JsonParser() {
    }

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        T result;
        try {
            result = type.newInstance();
        } catch (Exception e) {
            // Unlike empty or bad JSON, a class that cannot be built throws instead of returning
            // defaults.
            throw new IllegalArgumentException(type + " needs a public no-argument constructor", e);
        }
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            return result;
        }
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())) {
                continue;
            }
            try {
                if (field.getType() == int.class) {
                    // getInt accepts numbers and numeric strings: {"count": 3, "name": "x"} sets
                    // count to 3 and leaves a String name untouched.
                    field.setInt(result, object.getInt(field.getName()));
                }
            } catch (JSONException | IllegalAccessException e) {
                // a value of the wrong type keeps the field's default
            }
        }
        return result;
    }
}
