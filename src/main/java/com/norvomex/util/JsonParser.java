package com.norvomex.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the public fields of a class from a JSON object. It never returns null: empty or bad
 * input gives the class's defaults.
 */
public class JsonParser {
    private static final JsonParser INSTANCE = new JsonParser();

    protected JsonParser() {
    }

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        T result;
        try {
            result = type.newInstance();
        } catch (Exception e) {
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
                Class<?> fieldType = field.getType();
                String name = field.getName();
                if (fieldType == int.class) {
                    field.setInt(result, object.getInt(name));
                } else if (fieldType == long.class) {
                    field.setLong(result, object.getLong(name));
                } else if (fieldType == double.class) {
                    field.setDouble(result, object.getDouble(name));
                } else if (fieldType == boolean.class) {
                    field.setBoolean(result, object.getBoolean(name));
                } else if (fieldType == String.class) {
                    field.set(result, object.getString(name));
                }
            } catch (JSONException | IllegalAccessException e) {
                // a value of the wrong type keeps the field's default
            }
        }
        return result;
    }

    public <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
