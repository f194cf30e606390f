/*
 * Starts A_indx with no active network and expects a warning toast, then expects the app's own
 * process to be killed once the looper has run three seconds.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_indx;

import android.content.Context;
import android.net.ConnectivityManager;

import custom.C_NtSt;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class NetTest extends AppTest {

    @Test
    public void offlineStartWarnsAndQuits() {
        assertTrue(new C_NtSt(app).xIsNet());
        // Setting a null active network is what turns C_NtSt's checks from true, as asserted just
        // above, to false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(new C_NtSt(app).xIsNet());
        assertFalse(new C_NtSt(app).xIsConn());

        start(A_indx.class);
        assertTrue(ShadowToast.showedToast("통신 상태가 좋지 않습니다.\n잠시 후 다시 이용해 주세요."));
        idle(3000);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
