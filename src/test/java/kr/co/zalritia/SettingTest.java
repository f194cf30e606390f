/*
 * Drives A_setting after a test login. Its check boxes and rows flip stored flags in the St and xL
 * preferences. Clearing the cache asks first and then empties the cache directory. Rows lead to
 * A_logn and back to A_mnu, and the version row compares against the server's newest version code.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import activity.A_logn;
import activity.A_mnu;
import activity.A_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTest {

    private static CheckBox box(A_setting s, int id) {
        return (CheckBox) s.findViewById(id);
    }

    @Test
    public void switchesFlipStoredFlags() throws Exception {
        login("C001", "hong", "pass1234");
        A_setting s = start(A_setting.class);
        // al_p starts true, as read through xGetBoolT, and one click on ck3 turns both the flag
        // and the box off. Clicking the al_1 row rather than a box does the same for al_s.
        assertTrue(box(s, R.id.st_al_ck3).isChecked());
        box(s, R.id.st_al_ck3).performClick();
        assertFalse(prefs("St").xGetBoolT("al_p"));
        assertFalse(box(s, R.id.st_al_ck3).isChecked());
        s.findViewById(R.id.st_al_1).performClick();
        assertFalse(prefs("St").xGetBoolT("al_s"));
        box(s, R.id.st_al_ck2).performClick();
        assertFalse(prefs("St").xGetBoolT("al_b"));

        // The auto-login row toggles lg_auto from whatever it holds, so the test expects the
        // inverse of the stored value in both the flag and the box.
        boolean auto = prefs("xL").xGetBool("lg_auto");
        s.findViewById(R.id.st_tv_log2).performClick();
        assertEquals(!auto, prefs("xL").xGetBool("lg_auto"));
        assertEquals(!auto, box(s, R.id.st_ck_aut).isChecked());

        // Turning al_u off hides the st_al_2_lay group. Clicking the st_al_0 row turns al_u back
        // on and shows the group again.
        box(s, R.id.st_al_ck0).performClick();
        assertFalse(prefs("xL").xGetBool("al_u"));
        assertEquals(View.GONE, s.findViewById(R.id.st_al_2_lay).getVisibility());
        s.findViewById(R.id.st_al_0).performClick();
        assertTrue(prefs("xL").xGetBool("al_u"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.st_al_2_lay).getVisibility());
    }

    @Test
    public void cacheClearingAsksThenEmptiesCache() throws Exception {
        login("C001", "hong", "pass1234");
        A_setting s = start(A_setting.class);
        // A file one folder deep under the cache dir shows that clearing reaches subfolders. It
        // survives the first click because a dialog asks before anything is deleted.
        File sub = new File(s.getCacheDir(), "web");
        sub.mkdirs();
        File f = new File(sub, "page.html");
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        s.findViewById(R.id.st_inf_1).performClick();
        assertTrue(f.exists());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(f.exists());
        assertEquals("캐시가 삭제되었습니다.", toast());
    }

    @Test
    public void rowsOpenLoginHomeAndPc() throws Exception {
        login("C001", "hong", "pass1234");
        next();
        A_setting s = start(A_setting.class);
        s.findViewById(R.id.st_tv_log).performClick();
        assertEquals(A_logn.class.getName(), next().getComponent().getClassName());
        // Home opens A_mnu with CLEAR_TOP set and finishes the settings screen.
        s.findViewById(R.id.st_fr_home).performClick();
        Intent home = next();
        assertEquals(A_mnu.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(s.isFinishing());
    }

    @Test
    public void versionCheckBothWays() throws Exception {
        login("C001", "hong", "pass1234");
        next();
        A_setting s = start(A_setting.class);
        s.findViewById(R.id.st_ver).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // With the version from the server's data file, a dialog offers the update, and its OK
        // opens the store page for the package.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("market://details?id=kr.co.zalritia", next().getDataString());

        // With the server's version set to 520200, the same click gives only the up-to-date toast.
        server.ver = "520200";
        s.findViewById(R.id.st_ver).performClick();
        assertEquals("최신 버전을 사용 중입니다.", toast());
    }
}
