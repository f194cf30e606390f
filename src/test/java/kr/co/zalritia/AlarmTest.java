/*
 * Tests the daily background check. AlarmStart registers one repeating alarm near 2 o'clock that
 * fires AlarmRecever. Depending on the session and the server version, the receiver either sets
 * the "VER" flag or clears the login data and kills the process. A_indx later turns "VER" into an
 * update prompt.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_indx;
import activity.A_logn;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class AlarmTest extends AppTest {

    @Test
    public void dailyAlarmSetOnceAroundTwo() {
        // Registering twice must still leave a single alarm, so a second registration replaces the
        // first instead of adding one.
        new AlarmStart(app).registerAlarm();
        new AlarmStart(app).registerAlarm();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        assertEquals(24L * 60 * 60 * 1000, alarms.get(0).getIntervalMs());
        assertEquals(AlarmRecever.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        // The expected day is today if the clock is before 2:00, else tomorrow. For example, at
        // 14:30 the alarm falls on the next day at hour 2.
        Calendar expect = Calendar.getInstance();
        if (expect.get(Calendar.HOUR_OF_DAY) >= 2) {
            expect.add(Calendar.DATE, 1);
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(expect.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
        // Only the hour is fixed; the minute is just required to be below 50.
        assertTrue(at.get(Calendar.MINUTE) < 50);
    }

    @Test
    public void liveSessionWithNewerVersionSetsVer() throws Exception {
        login("C001", "hong", "pass1234");
        new AlarmRecever().onReceive(app, new Intent());
        // With a live session and base()'s server version 520300, the receiver sets VER and leaves
        // both the session and the process alone.
        assertTrue(prefs("xL").xGetBool("VER"));
        assertTrue(prefs("xL").xGetBool("xS"));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        prefs("xL").xPut("VER", false);
        // With 520200 reported, VER must stay false after the receiver runs.
        server.ver = "520200";
        new AlarmRecever().onReceive(app, new Intent());
        assertFalse(prefs("xL").xGetBool("VER"));
    }

    @Test
    public void deadSessionClearsAndStops() throws Exception {
        login("C001", "hong", "pass1234");
        // This request runs before the receiver and leaves the session unusable. The receiver then
        // wipes xSv and VER and kills the process.
        new custom.C_getSvr(2, "", server.address() + "/M/mD.aspx").xStart();
        new AlarmRecever().onReceive(app, new Intent());
        assertEquals("", prefs("xL").xGetStr("xSv"));
        assertFalse(prefs("xL").xGetBool("VER"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void indexShowsUpdatePromptAfterVer() {
        prefs("xL").xPut("VER", true);
        // Starting A_indx with VER set shows the prompt at once and resets the flag.
        A_indx a = start(A_indx.class);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(prefs("xL").xGetBool("VER"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the posted click work run before the started intent is read.
        idle(10);
        assertEquals("market://details?id=kr.co.zalritia", next().getDataString());

        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button, 600 ms of looper time lets the index screen move on to login
        // with a toast and finish itself.
        idle(600);
        assertEquals(A_logn.class.getName(), next().getComponent().getClassName());
        assertEquals("로그인 후 이용해주세요.", toast());
        assertTrue(a.isFinishing());
    }
}
