/*
 * Feeds push messages to the app by two routes. One hands a Firebase RemoteMessage straight to
 * MyFirebaseMessagingService; the other sends a c2dm RECEIVE broadcast that ends in
 * GCMIntentService. The tests check the notification text, the A_site page its tap opens, the
 * xCount broadcast, and the D_d2 popup while the screen is off or a toast while it is on. Sign-out
 * and update notices are checked too, as are the xL and St switches that silence pushes or popups.
 * The payload is only the xid extra: in these tests 1, 3 and 4 at its start give letter, reply and
 * approval notices.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_indx;
import activity.A_mnu;
import activity.A_site;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import dialog.D_d2;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

    /**
     * Builds the Firebase service with Robolectric and hands it a RemoteMessage whose data bundle
     * holds only xid, with no broadcast involved.
     */
    private void fcm(String xid) {
        Bundle b = new Bundle();
        b.putString("xid", xid);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(b));
    }

    /** Sends a GCM push to the app the way the device does, and runs the service it reaches. */
    private void gcm(String xid) throws Exception {
        // The broadcast carries the c2dm RECEIVE action and the app's package as category. idle(0)
        // lets the receiver run, and it starts the service read back below.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("kr.co.zalritia").putExtra("xid", xid));
        idle(0);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), sent.getComponent().getClassName());
        GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class, sent).create().get();
        // onHandleIntent is protected in GCMBaseIntentService, so it is called by reflection,
        // because create() alone never delivers the intent.
        Method handle = com.google.android.gcm.GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(gcm, sent);
    }

    /**
     * Sets whether the power manager reports the screen interactive. In the tests below, off leads
     * to the D_d2 popup and on leads to a toast.
     */
    private void screen(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the intent saved inside the notification's tap PendingIntent.
     */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * True if any broadcast so far carried the kr.co.zalritia.xCount action.
     */
    private boolean counted() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("kr.co.zalritia.xCount".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void letterWithScreenOffNotifiesAndOpensPopup() throws Exception {
        login("C001", "hong", "pass1234");
        // Consumes one started intent after login, so the next() below reads the popup.
        next();
        screen(false);
        // Only the part of xid before the tab, 1abc, becomes the page id in
        // /xMx/mView.aspx?i=1abc.
        fcm("1abc\tx");
        Notification n = shown().get(0);
        assertEquals("새로운 업무연락 서신이 있습니다.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(A_site.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("/xMx/mView.aspx?i=1abc", tap(n).getStringExtra("U"));
        assertTrue(counted());
        Intent popup = next();
        assertEquals(D_d2.class.getName(), popup.getComponent().getClassName());
        assertEquals("업무연락", popup.getStringExtra("T"));
        assertEquals("새로운 업무연락 서신이 있습니다.", popup.getStringExtra("M"));
        assertEquals("/xMx/mView.aspx?i=1abc", popup.getStringExtra("U"));

        // Opening A_site from the notification's own intent, with A_mnu started first, leaves no
        // notification shown.
        start(A_mnu.class);
        start(A_site.class, tap(n));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void nothingWithPushOffOrLoggedOut() throws Exception {
        login("C001", "hong", "pass1234");
        next();
        screen(false);
        // Each push here meets one switch: first al_u off in xL, then xS off in xL with al_u back
        // on. Neither push yields a notification, a popup or a count broadcast.
        prefs("xL").xPut("al_u", false);
        fcm("4xyz");
        prefs("xL").xPut("al_u", true);
        prefs("xL").xPut("xS", false);
        fcm("5xyz");
        assertTrue(shown().isEmpty());
        assertNull(next());
        assertTrue(!counted());
    }

    @Test
    public void otherDeviceSignsOut() throws Exception {
        login("C001", "hong", "pass1234");
        // The A1 push empties the stored server address xSv, shows a notice that opens A_indx on
        // tap, and kills the process.
        fcm("A1");
        assertEquals("", prefs("xL").xGetStr("xSv"));
        Notification n = shown().get(0);
        assertEquals("다른 디바이스에서 로그인 하였습니다.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(A_indx.class.getName(), tap(n).getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void updateNoticeWhateverSettings() {
        // The update notice B appears even with al_u off and no login, and its tap opens the store
        // page for the package.
        prefs("xL").xPut("al_u", false);
        fcm("B");
        Notification n = shown().get(0);
        assertEquals("새로운 업데이트가  있습니다.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("market://details?id=kr.co.zalritia", tap(n).getDataString());
    }

    @Test
    public void gcmMessageNotifies() throws Exception {
        login("C001", "hong", "pass1234");
        next();
        screen(false);
        // The GCM path follows the same payload rule: 3q\tz gives a reply notice for page id 3q,
        // and GCMIntentService's static xNm is set afterwards.
        gcm("3q\tz");
        Notification n = shown().get(0);
        assertEquals("새로운 업무연락 답글이 있습니다.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("/xMx/mView.aspx?i=3q", tap(n).getStringExtra("U"));
        assertEquals(D_d2.class.getName(), next().getComponent().getClassName());
        assertTrue(counted());
        assertTrue(GCMIntentService.xNm != null);
    }

    @Test
    public void popupSwitchOffOnlyNotifies() throws Exception {
        login("C001", "hong", "pass1234");
        next();
        screen(false);
        // With al_p off in St, both the FCM and the GCM push only notify and start no popup.
        prefs("St").xPut("al_p", false);
        fcm("1abc");
        assertEquals("새로운 업무연락 서신이 있습니다.", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        gcm("4xyz");
        assertEquals("새로운 전자결재 문서가 있습니다.", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNull(next());
    }

    @Test
    public void popupShowsAndOpensPage() {
        // Starts D_d2 with title T, message M and page U. Its OK button opens A_site with U and T,
        // and its other button only closes it.
        Intent i = new Intent(app, D_d2.class).putExtra("T", "전자결재").putExtra("M", "새로운 전자결재 문서가 있습니다.")
                .putExtra("U", "/xMx/mView.aspx?i=4a");
        D_d2 d = start(D_d2.class, i);
        assertEquals("전자결재", ((TextView) d.findViewById(R.id.d2_t)).getText().toString());
        assertEquals("새로운 전자결재 문서가 있습니다.", ((TextView) d.findViewById(R.id.d2_m)).getText().toString());
        d.findViewById(R.id.d2_ok).performClick();
        Intent site = next();
        assertEquals(A_site.class.getName(), site.getComponent().getClassName());
        assertEquals("/xMx/mView.aspx?i=4a", site.getStringExtra("U"));
        assertEquals("전자결재", site.getStringExtra("T"));
        assertTrue(d.isFinishing());

        d = start(D_d2.class, i);
        d.findViewById(R.id.d2_no).performClick();
        assertTrue(d.isFinishing());
        assertNull(next());
    }

    @Test
    @Config(shadows = NullTextToast.class)
    public void screenOnShowsToast() throws Exception {
        login("C001", "hong", "pass1234");
        next();
        // With the screen left interactive, the push shows a toast whose view is a TextView and
        // still posts one notification, but starts no popup.
        fcm("2abc");
        idle(10);
        TextView v = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("새로운 알림이 도착했습니다.", v.getText().toString());
        assertNull(next());
        assertEquals(1, shown().size());
    }
}
