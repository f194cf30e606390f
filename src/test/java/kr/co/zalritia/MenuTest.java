/*
 * Tests the A_mnu home screen after login. It covers the badges filled from server counts for the
 * logged-in user and the greeting with the user's name. It also covers tiles that start their
 * screens with page and title extras, the push toggle stored as "al_u" with its icon, a broadcast
 * that reloads the counts, and the back key pressed twice to leave.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_fileList;
import activity.A_mnu;
import activity.A_setting;
import activity.A_site;
import activity.A_siteP;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class MenuTest extends AppTest {

    private TextView badge(A_mnu m, int id) {
        return (TextView) m.findViewById(id);
    }

    @Test
    public void badgesFromServerCounts() throws Exception {
        login("C001", "hong", "pass1234");
        A_mnu m = start(A_mnu.class);
        assertEquals("7", badge(m, R.id.mnu_i_1_cunt).getText().toString());
        float normal = badge(m, R.id.mnu_i_1_cunt).getTextSize();
        assertEquals("1234", badge(m, R.id.mnu_i_3_cunt).getText().toString());
        // The four-digit count 1234 is drawn smaller than the one-digit 7 so that it fits the
        // badge.
        assertTrue(badge(m, R.id.mnu_i_3_cunt).getTextSize() < normal);
        // For this user the fifth badge is hidden instead of showing a value.
        assertEquals(View.GONE, badge(m, R.id.mnu_i_5_cunt).getVisibility());
        assertEquals("안녕하세요? 홍길동님!", ((TextView) m.findViewById(R.id.mnu_mn)).getText().toString());

        // While xS is true, the login screen's button logs out, as LoginTest shows. Clearing xS
        // lets the second user log in.
        prefs("xL").xPut("xS", false);
        login("C001", "kim", "kim5678");
        m = start(A_mnu.class);
        // A count too large for the badge is shown capped as "9999+".
        assertEquals("9999+", badge(m, R.id.mnu_i_1_cunt).getText().toString());
        assertEquals("12", badge(m, R.id.mnu_i_3_cunt).getText().toString());
        assertEquals("345", badge(m, R.id.mnu_i_5_cunt).getText().toString());
        // For the second user the fifth badge has a count and is visible.
        assertEquals(View.VISIBLE, badge(m, R.id.mnu_i_5_cunt).getVisibility());
    }

    @Test
    public void tilesOpenTheirTargets() throws Exception {
        login("C001", "hong", "pass1234");
        // Pops the menu intent that login started, so that the later next() calls return the tile
        // intents.
        next();
        A_mnu m = start(A_mnu.class);
        m.findViewById(R.id.mnu_i_4).performClick();
        Intent i = next();
        assertEquals(A_site.class.getName(), i.getComponent().getClassName());
        // Tile 4 opens A_site with its page path in "U" and its title in "T".
        assertEquals("/M/Sch.aspx", i.getStringExtra("U"));
        assertEquals("일정관리", i.getStringExtra("T"));
        m.findViewById(R.id.mnu_i_8).performClick();
        assertEquals(A_fileList.class.getName(), next().getComponent().getClassName());
        m.findViewById(R.id.mnu_i_9).performClick();
        assertEquals(A_setting.class.getName(), next().getComponent().getClassName());
        m.findViewById(R.id.mnu_fr_pc).performClick();
        assertEquals(A_siteP.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pushToggleFlipsFlagAndIcon() throws Exception {
        login("C001", "hong", "pass1234");
        A_mnu m = start(A_mnu.class);
        View alarm = m.findViewById(R.id.mnu_alarm);
        // The icon is identified by the resource it was created from: mnu_alarm_1 while push is
        // on, mnu_alarm_2 once it is off.
        assertEquals(R.drawable.mnu_alarm_1, shadowOf(alarm.getBackground()).getCreatedFromResId());
        alarm.performClick();
        assertFalse(prefs("xL").xGetBool("al_u"));
        assertEquals(R.drawable.mnu_alarm_2, shadowOf(alarm.getBackground()).getCreatedFromResId());
        assertEquals("푸쉬 알림을 사용하지 않습니다.", toast());
        alarm.performClick();
        assertTrue(prefs("xL").xGetBool("al_u"));
    }

    @Test
    public void countBroadcastReloadsBadges() throws Exception {
        login("C001", "hong", "pass1234");
        A_mnu m = start(A_mnu.class);
        // The badge is blanked first, so the "7" can only come from the reload the broadcast
        // triggers.
        badge(m, R.id.mnu_i_1_cunt).setText("");
        app.sendBroadcast(new Intent("kr.co.zalritia.xCount"));
        // The receiver's work runs on the main looper, so idling lets it finish before the badge
        // is read.
        idle(10);
        assertEquals("7", badge(m, R.id.mnu_i_1_cunt).getText().toString());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        login("C001", "hong", "pass1234");
        A_mnu m = start(A_mnu.class);
        // The first back press only shows the toast. The second follows at once in looper time and
        // closes the screen.
        press(m);
        assertFalse(m.isFinishing());
        assertEquals("한번 더 누르시면 종료 됩니다.", toast());
        press(m);
        assertTrue(m.isFinishing());
    }

    static void press(android.app.Activity a) {
        // Both the down and the up event are sent, as a real key press would send them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
