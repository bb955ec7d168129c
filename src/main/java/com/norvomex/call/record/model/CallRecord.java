package com.norvomex.call.record.model;

import java.io.File;

/**
 * One recorded call. The database writes it under name, number and recordPath; the screens read the
 * same values as contactName, phoneNumber and filePath.
 */
public class CallRecord {
    public String name;
    public String contactName;
    public String number;
    public String phoneNumber;
    public String direction;
    public String date;
    public String duration;
    public String recordPath;
    public String filePath;

    public CallRecord(String name, String number, String direction, String date, String duration, String recordPath) {
        this.name = contactName = name;
        this.number = phoneNumber = number;
        this.direction = direction;
        this.date = date;
        this.duration = duration;
        this.recordPath = filePath = recordPath;
    }

    public String getFileName() {
        return new File(recordPath).getName();
    }
}
