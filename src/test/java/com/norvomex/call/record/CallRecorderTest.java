/*
 * Robolectric checks of the call recorder, driven by phone-state intents handed straight to
 * CallRecorderReceiver. Before each test, the database singleton is dropped by reflection and a
 * fake contacts provider is refilled and registered. Calls are simulated as ringing or outgoing,
 * then off-hook, a looper-driven talk time and idle. The resulting rows are read back through
 * CallRecordDatabase.
 */
package com.norvomex.call.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvomex.call.record.db.CallRecordDatabase;
import com.norvomex.call.record.model.CallRecord;
import com.norvomex.mobi.clear.ScanHost;
import host.PhoneContacts;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        // Setting the static field to null drops any instance kept from an earlier test.
        Field instance = CallRecordDatabase.class.getDeclaredField("mCallRecordDatabase");
        instance.setAccessible(true);
        instance.set(null, null);
        PhoneContacts.CONTACTS.clear();
        // The numbers use different separators and one has a country code, so the call matching
        // checked below must cope with several formats.
        PhoneContacts.CONTACTS.add(new String[]{"Alice", "+86 138-1234-5678"});
        PhoneContacts.CONTACTS.add(new String[]{"Bob", "139 8765 4321"});
        PhoneContacts.CONTACTS.add(new String[]{"Carol", "010 6552 1234"});
        // Registers PhoneContacts under the contacts authority so the app's contact queries reach
        // this list.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
    }

    private ActivityController<CallRecordActivity> openRecorder() {
        ActivityController<CallRecordActivity> controller = Robolectric.buildActivity(CallRecordActivity.class).setup();
        // Waits up to 5 s for the screen's background setup to create select_table_name before any
        // call is placed.
        ScanHost.settle(() -> tableHas("select_table_name"), 5000);
        return controller;
    }

    private boolean tableHas(String table) {
        CallRecordDatabase database = CallRecordDatabase.getInstance(app);
        SQLiteDatabase db = database.getWritableDatabase();
        return database.tableExists(db, table);
    }

    private List<CallRecord> records() {
        CallRecordDatabase database = CallRecordDatabase.getInstance(app);
        SQLiteDatabase db = database.getWritableDatabase();
        // The table is created first so the read also works before any call is recorded; rows come
        // back newest first, as the assertions rely on.
        database.createCallTable(db, CallRecorderReceiver.TABLE);
        return database.queryCallRecords(db, CallRecorderReceiver.TABLE);
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        // onReceive is called directly on a new receiver, so each state change is handled at once,
        // with no broadcast registration.
        new CallRecorderReceiver().onReceive(app, intent);
    }

    /** A finger on the view at the screen's x, where the view stays under it. */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        event.setLocation(0, 0);
        view.dispatchTouchEvent(event);
        // Idling after each event runs whatever the touch posted before the next event arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets the phone's clock run, a tenth of a second at a time. */
    private static void talk(int seconds) {
        // 100 ms slices let timers fire in order rather than in one jump; 65 seconds is 650 steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** An incoming call, answered and talked through for the given seconds. */
    private void incomingCall(String number, int seconds) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        talk(seconds);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The 2 extra seconds after idle give the recorder time to finish its row before it is
        // read.
        talk(2);
    }

    @Test
    public void callsFromSelectedContactsAndStrangersAreRecordedOthersNot() throws Exception {
        ActivityController<CallRecordActivity> recorder = openRecorder();
        // Existing windows are counted so the call's floating ball shows as exactly one more
        // window and is gone after idle.
        int windows = ScanHost.windows().size();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+86 138 1234 5678");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+86 138 1234 5678");
        assertEquals(windows + 1, ScanHost.windows().size());
        // dragging the ball opens nothing
        View ball = ScanHost.windows().get(windows);
        shadowOf(app).clearNextStartedActivities();
        // A 60 px move between down and up is a drag, so no activity may start.
        touch(ball, MotionEvent.ACTION_DOWN, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 160);
        touch(ball, MotionEvent.ACTION_UP, 160);
        assertNull(shadowOf(app).getNextStartedActivity());
        // 65 s of talk gives the 0h:1m:5s duration asserted below.
        talk(65);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(windows, ScanHost.windows().size());
        talk(2);

        Thread.sleep(1100); // the next call starts a second later on the wall clock
        // An outgoing call gives its number through NEW_OUTGOING_CALL; the off-hook change that
        // follows carries none.
        new CallRecorderReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        talk(3);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        List<CallRecord> rows = records();
        assertEquals(2, rows.size());
        // Newest first: the later outgoing call comes before the incoming call from the first
        // contact.
        CallRecord stranger = rows.get(0);
        CallRecord alice = rows.get(1);
        assertEquals("-", stranger.contactName);
        assertEquals("5550100", stranger.phoneNumber); // as dialled
        assertEquals("out", stranger.direction);
        assertEquals("0h:0m:3s", stranger.duration);
        assertEquals("Alice", alice.contactName);
        // The number is stored as the phone reported it, yet still matched to a contact saved with
        // dashes.
        assertEquals("+86 138 1234 5678", alice.phoneNumber);
        assertEquals("in", alice.direction);
        assertEquals("0h:1m:5s", alice.duration);
        assertTrue(new File(alice.filePath).exists());
        assertTrue(alice.filePath.contains("PhoneRecord"));

        // Pausing and resuming makes the list reload the new rows.
        recorder.pause().resume();
        ListView list = recorder.get().findViewById(R.id.ivy_record_record_list);
        ScanHost.settle(() -> list.getChildCount() > 0, 2000);
        // Header rows come before the data, so the first record sits at the header count.
        CallRecord first = (CallRecord) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("-", first.contactName);

        // a local number keeps the digits that a country code may begin with
        CallRecordDatabase database = CallRecordDatabase.getInstance(app);
        assertTrue(database.queryContacts(database.getWritableDatabase(), "contacts_table_name").stream()
                .anyMatch(contact -> "01065521234".equals(contact.second)));

        // untick Bob in the contacts tab: his next call is not recorded
        ((android.support.v7.widget.Toolbar) recorder.get().findViewById(R.id.ivy_record_main_pager_toolbar))
                .getMenu().performIdentifierAction(R.id.ivy_record_menu_btn_contacts, 0);
        ScanHost.settle(() -> recorder.get().findViewById(R.id.ivy_record_contacts_list) != null, 1000);
        ListView contacts = recorder.get().findViewById(R.id.ivy_record_contacts_list);
        ScanHost.settle(() -> contacts.getChildCount() > 2, 1000);
        shadowOf(contacts).performItemClick(2);
        // The number is given without spaces, unlike the stored contact, so matching must still
        // find the contact for the untick to count.
        incomingCall("13987654321", 4);
        assertEquals(2, records().size());

        // typing part of a name shows the matching contacts over the list
        ((android.widget.EditText) recorder.get().findViewById(R.id.ivy_record_contacts_search_box)).setText("Ali");
        ListView results = recorder.get().findViewById(R.id.ivy_record_contacts_search_result_list);
        ScanHost.settle(() -> false, 300);
        assertEquals(1, results.getAdapter().getCount());
        // The search results must be laid out and visible, not just filled, so isShown and a
        // positive height are both required.
        assertTrue(results.isShown() && results.getHeight() > 0);
    }

    @Test
    public void playbackPlaysTheRecordingAndDeletingRemovesFileAndRow() throws Exception {
        ActivityController<CallRecordActivity> recorder = openRecorder();
        // A single 7 s incoming call makes the only recording in the list.
        incomingCall("13812345678", 7);
        CallRecord recorded = records().get(0);

        recorder.pause().resume();
        ListView list = recorder.get().findViewById(R.id.ivy_record_record_list);
        ScanHost.settle(() -> list.getChildCount() > 0, 2000);
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.ivy_record_main_fragment_list_item_btn_image).performClick();
        ScanHost.settle(() -> false, 300);
        // the player started on the recorder's file: the row's button shows the playing state
        android.widget.ImageView button = row.findViewById(R.id.ivy_record_main_fragment_list_item_btn_image);
        assertEquals(R.drawable.ivy_record_stop_radio, shadowOf(button.getDrawable()).getCreatedFromResId());

        // the row's swipe menu: its delete item
        ViewGroup swipeRow = (ViewGroup) list.getChildAt(list.getHeaderViewsCount());
        // Deleting must remove both the audio file and the database row, which are checked
        // separately below.
        swipeRow.getChildAt(1).performClick();
        assertFalse(new File(recorded.filePath).exists());
        assertTrue(records().isEmpty());
    }
}
