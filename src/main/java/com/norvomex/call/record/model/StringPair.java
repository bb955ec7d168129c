/*
 * Adds no fields: equality and hashing come from Pair, comparing both strings.
 */
package com.norvomex.call.record.model;

import android.util.Pair;

/**
 * A contact's name (first) and number (second).
 */
public class StringPair extends Pair<String, String> {

    public StringPair(String name, String phoneNum) {
        super(name, phoneNum);
    }
}
