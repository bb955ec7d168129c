/*
 * Keeps the state of one call across broadcasts in static fields, which outlive any single
 * receiver instance. An outgoing-call broadcast only notes the number; phone-state broadcasts then
 * move through ringing, off-hook and idle. Recording starts on off-hook only when none is running
 * and a contact name was resolved. Idle stops it, stores a CallRecord in "record_list" and clears
 * the number and direction for the next call.
 */
package com.norvomex.call.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.norvomex.call.record.db.CallRecordDatabase;
import com.norvomex.call.record.floatview.FloatBall;
import com.norvomex.call.record.model.CallRecord;
import com.norvomex.call.record.util.CallUtils;
import com.norvomex.call.record.util.ContactSyncer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records calls. It notes the number and direction of a ringing or outgoing call; when the call is
 * answered it asks CallUtils.resolveContactName whether to record it and under what name, and
 * records the microphone into PhoneRecord/ on the storage root, showing the float ball; when the
 * call ends it writes the recording's row and hides the ball.
 */
public class CallRecorderReceiver extends BroadcastReceiver {
    static final String TABLE = "record_list";

    private static String number;
    private static String direction;
    private static String name;
    private static String path;
    private static long start;
    private static long startClock;
    /**
     * Non-null exactly while a recording runs. It blocks a second start on a repeated off-hook and
     * tells idle whether there is anything to stop.
     */
    private static MediaRecorder recorder;
    private static FloatBall ball;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            direction = "out";
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            number = incoming;
            direction = "in";
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && recorder == null) {
            // An off-hook with no earlier ringing or outgoing broadcast counts as outgoing. The
            // number then falls back to the state broadcast's incoming number, and without any
            // number nothing is recorded.
            if (direction == null) {
                direction = "out";
            }
            if (number == null) {
                number = incoming;
            }
            if (number != null) {
                // the contacts table holds cleaned numbers; the recording keeps the number as dialled
                name = CallUtils.resolveContactName(context, ContactSyncer.cleanNumber(number));
                // A null name means this call is not recorded.
                if (name != null) {
                    // Both start and stop get the application context, because one recording spans
                    // several broadcasts.
                    startRecording(context.getApplicationContext());
                }
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (recorder != null) {
                stopRecording(context.getApplicationContext());
            }
            // Cleared on every idle, recorded or not, so the next call starts without the old
            // number or direction.
            number = null;
            direction = null;
        }
    }

    private static void startRecording(Context context) {
        // The millisecond suffix in the file name keeps recordings apart even for two calls to the
        // same number within the same second.
        File dir = new File(Environment.getExternalStorageDirectory(), "PhoneRecord");
        dir.mkdirs();
        start = System.currentTimeMillis();
        // Wall time is kept for the record's date and elapsed realtime for its duration, so a
        // clock change during the call does not skew the length.
        startClock = SystemClock.elapsedRealtime();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(start))
                + "_" + number + "_" + start + ".amr");
        path = file.getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // Any failure here releases the recorder, nulls it so a later off-hook may try again,
            // and deletes the empty file.
            file.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            file.delete();
            return;
        }
        try {
            // The ball is only attempted once recording has actually started.
            ball = new FloatBall();
            ball.createBall(context);
            ball.showBall();
        } catch (RuntimeException e) {
            // no overlay may be shown: the call is recorded all the same
            ball = null;
        }
    }

    private static void stopRecording(Context context) {
        // The end is read before stopping, so time spent in stop and in the database write is not
        // counted in the duration.
        long end = SystemClock.elapsedRealtime();
        try {
            // stop throws when no valid audio was captured; the recorder is still released and the
            // row still written.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        if (ball != null) {
            ball.hideBall();
            ball = null;
        }
        CallRecord record = new CallRecord(name, number, direction,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(start)),
                CallUtils.formatElapsedTime(startClock, end), path);
        // createCallTable runs before every insert, and the database is closed in finally even if
        // the insert throws.
        CallRecordDatabase database = CallRecordDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            database.createCallTable(db, TABLE);
            database.insertCallRecord(db, TABLE, record);
        } finally {
            db.close();
        }
    }
}
