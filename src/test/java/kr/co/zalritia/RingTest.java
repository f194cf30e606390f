/*
 * Exercises the caller-ID flow: C_ring reacts to phone-state broadcasts, A_ring looks the caller
 * up on the test server, and a memo notice follows the call. A fake contacts provider knows one
 * number. The xRSv property points the lookup at the loopback server, which matches customers by
 * digits. Ringing starts A_ring with the number and any contact name, off-hook closes it, and idle
 * posts a notification whose tap opens the customer memo page.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_ring;
import activity.A_site;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import custom.C_ring;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RingTest extends AppTest {

    /** The phone's contacts: one person. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a one-column cursor holding the display name only when the last path segment is
         * exactly 01099998888. Any other number gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (uri.getLastPathSegment().equals("01099998888")) c.addRow(new Object[] {"이영수"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void phone() {
        // Registers the fake provider under the contacts authority so the phone-lookup query
        // reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        System.setProperty("xRSv", server.address());
    }

    /**
     * Delivers a phone-state broadcast straight to a new C_ring, as the system would on a call
     * state change.
     */
    private void call(String state, String number) {
        new C_ring().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private A_ring ring(String n, String p) throws InterruptedException {
        A_ring r = start(A_ring.class, new Intent(app, A_ring.class).putExtra("N", n).putExtra("P", p));
        // Waits while call_prog stays visible, for at most 300 rounds of a 10 ms sleep plus 10 ms
        // of looper time.
        for (int i = 0; i < 300 && r.findViewById(R.id.call_prog).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(10);
        }
        return r;
    }

    private static String text(A_ring r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingOpensCallScreen() {
        call(TelephonyManager.EXTRA_STATE_RINGING, "01099998888");
        Intent i = next();
        assertEquals(A_ring.class.getName(), i.getComponent().getClassName());
        assertEquals("01099998888", i.getStringExtra("N"));
        assertEquals("이영수", i.getStringExtra("P"));
        // NEW_TASK is set because a receiver, not an activity, starts this screen.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A number the contacts lack still opens the screen, with an empty P.
        call(TelephonyManager.EXTRA_STATE_RINGING, "0101234");
        assertEquals("", next().getStringExtra("P"));
    }

    @Test
    public void lookupFindsCustomerOrNot() throws Exception {
        // The server matches digits only, so 010-1234-5678 finds its customer row. The hit fills
        // company, name and memo, and stores id 77 and the S flag in the Ring prefs.
        A_ring r = ring("010-1234-5678", "");
        assertEquals("대한물산", text(r, R.id.call_com));
        assertEquals("박철수", text(r, R.id.call_name));
        assertEquals("지난주 견적 문의, 회신 필요", text(r, R.id.call_body));
        assertEquals("77", prefs("Ring").xGetStr("I"));
        assertTrue(prefs("Ring").xGetBool("S"));

        r = ring("031-222-3333", "");
        assertEquals("최민수", text(r, R.id.call_name));

        // A number the server does not hold shows the unregistered-number text in the company
        // field.
        r = ring("02-555-0000", "");
        assertEquals("미등록 번호입니다.", text(r, R.id.call_com));

        // A contact name passed in P is shown as the company, with a note that the number is in
        // the contacts.
        r = ring("01099998888", "이영수");
        assertEquals("이영수", text(r, R.id.call_com));
        assertEquals("연락처에 등록된 번호입니다.", text(r, R.id.call_body));
        // The button sends an ACTION_MEDIA_BUTTON broadcast and then reads as the end-call button.
        r.findViewById(R.id.bt).performClick();
        assertEquals("통화 종료", text(r, R.id.bt));
        assertEquals(Intent.ACTION_MEDIA_BUTTON, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void callEndClosesScreenAndPostsMemo() throws Exception {
        A_ring r = ring("010-1234-5678", "");
        // Off-hook closes the screen but posts nothing yet. Only the later idle state posts the
        // memo notice and clears the S flag.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(r.isFinishing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("대한물산 박철수"));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(A_site.class.getName(), tap.getComponent().getClassName());
        assertEquals("/M/McusM.aspx", tap.getStringExtra("U"));
        assertFalse(prefs("Ring").xGetBool("S"));
    }
}
