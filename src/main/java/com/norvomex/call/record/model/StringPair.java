package com.norvomex.call.record.model;

import android.util.Pair;

/**
 * A contact's name and number: the database uses name and phoneNum, the screens first and second.
 */
public class StringPair extends Pair<String, String> {
    public String name;
    public String phoneNum;

    public StringPair(String name, String phoneNum) {
        super(name, phoneNum);
        this.name = name;
        this.phoneNum = phoneNum;
    }
}
