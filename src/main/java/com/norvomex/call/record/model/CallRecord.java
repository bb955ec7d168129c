/*
 * Holds one recording's contact name, number, direction, start date text, duration text and file
 * path.
 */
package com.norvomex.call.record.model;

import java.io.File;

/**
 * One recorded call.
 */
public class CallRecord {
    public String contactName;
    public String phoneNumber;
    public String direction;
    public String date;
    public String duration;
    public String filePath;

    public CallRecord(String contactName, String phoneNumber, String direction, String date, String duration, String filePath) {
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
        this.direction = direction;
        this.date = date;
        this.duration = duration;
        this.filePath = filePath;
    }

    /**
     * Takes the name from the path string alone, without touching the file, so it works even after
     * the file is gone.
     */
    public String getFileName() {
        return new File(filePath).getName();
    }
}
