/*
 * Base for the Robolectric tests. One server on a loopback port is kept in a static field and
 * shared by every test. Before each test, the app's static activity, WebView, callback, dialog and
 * notification handles are nulled so that one test's screens cannot leak into the next. "xL" is
 * also pointed at that server. Helpers start activities, pop the next started intent, read the
 * last toast, drain the main looper, and play the login page's script through the C_script bridge.
 */
package kr.co.zalritia;

import static org.robolectric.Shadows.shadowOf;

import activity.A_indx;
import activity.A_logn;
import activity.A_mnu;
import activity.A_ring;
import activity.A_setting;
import activity.A_site;
import activity.A_siteP;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.CookieManager;
import android.widget.EditText;

import custom.C_script;
import custom.C_shardPrep;
import custom.C_wcc;

import dialog.D_d1;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.GwServer;

/** Shared set-up: the groupware server stand-in on a loopback port, and the app's static handles reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static GwServer server;
    Application app;

    @Before
    public void base() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port. The server is built only once, since the field
        // is static.
        if (server == null) {
            server = new GwServer(0, Paths.get("stubs/server/gw.txt"));
        }
        // Each test starts from version 520300, because AlarmTest changes it.
        server.ver = "520300";
        A_indx.xA = A_mnu.xA = A_site.xA = A_setting.xA = A_ring.xA = null;
        A_site.wv = A_siteP.wv = null;
        A_siteP.u_pc = C_wcc.mCameraPhotoPath = null;
        C_wcc.mFilePathCallback = null;
        D_d1.xD = null;
        GCMIntentService.xNm = null;
        // FileProvider keeps its folders for the process; each test has other temporary ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is made accessible and read with get(null) before it
        // is cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Every URL the app builds from xSv then reaches the loopback server.
        prefs("xL").xPut("xSv", server.address());
        prefs("xL").xPut("Gcm2Fcm", true);
    }

    C_shardPrep prefs(String name) {
        return new C_shardPrep(app, name);
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views are ready
        // when it is returned.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(app, c));
    }

    Intent next() {
        // Each call pops one intent and returns null when none is left, which LoginTest relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle(long ms) {
        // Runs main-looper tasks due within ms of looper time; tasks delayed longer stay queued.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Fills the login screen and presses its button. */
    A_logn press(String company, String id, String pw) {
        A_logn a = start(A_logn.class);
        ((EditText) a.findViewById(R.id.lg_c)).setText(company);
        ((EditText) a.findViewById(R.id.lg_i)).setText(id);
        ((EditText) a.findViewById(R.id.lg_p)).setText(pw);
        a.findViewById(R.id.lg_b1).performClick();
        return a;
    }

    /** Presses login, then does the login page's part when a login started. */
    A_logn login(String company, String id, String pw) throws IOException {
        A_logn a = press(company, id, pw);
        // xD is set only when the login screen accepted its fields and began a login. Empty fields
        // skip the page step.
        if (D_d1.xD != null) {
            page(a);
        }
        return a;
    }

    /**
     * What the server's login page does in a WebView: its script reads the stored fields through
     * the "xA" bridge, asks the server, and reports back through the bridge.
     */
    static void page(Activity a) throws IOException {
        C_script xA = new C_script(a);
        // A limit of -1 keeps trailing empty fields, so an empty stored password still yields
        // three parts.
        String[] f = xA.xInf().split("\t", -1);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + "/xMx/mLg.aspx?c="
                + enc(f[0]) + "&i=" + enc(f[1]) + "&p=" + enc(f[2])).openConnection();
        String body;
        try (InputStream in = c.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A reply starting with "1" carries the server, company name and user name in fields 1 to
        // 3. Any other reply carries a message in field 1.
        String[] r = body.split("\t");
        if (r[0].equals("1")) {
            // Only the name=value part before the first ";" is stored for the server's origin,
            // which is the cookie FileTest later expects on downloads.
            CookieManager.getInstance().setCookie("http://" + server.address(),
                    c.getHeaderField("Set-Cookie").split(";")[0]);
            xA.xOk(r[1], r[2], r[3]);
        } else {
            xA.xNo(r[1]);
        }
    }

    private static String enc(String s) {
        // This Charset overload avoids the checked exception of the String-named encoding.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
