/*
 * Drives the two web screens against the loopback test server: A_site shows a mobile page with a
 * title, and A_siteP shows the PC page. Tests check which URL each WebView loads and how its
 * client and its "xA" JavaScript bridge react. They also check where the header buttons and the
 * back key lead, and that a file chooser's result, camera shot or cancel reaches the page's
 * callback. The site helper logs in and opens A_mnu first, because when A_site is started without
 * these it hands off to A_indx instead.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_indx;
import activity.A_mnu;
import activity.A_site;
import activity.A_siteP;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import custom.C_script;
import custom.C_wcc;
import custom.C_wvc;

import org.junit.Test;

public class PageTest extends AppTest {

    private A_site site(String u, String t) throws Exception {
        login("C001", "hong", "pass1234");
        start(A_mnu.class);
        A_site s = start(A_site.class, new Intent(app, A_site.class).putExtra("U", u).putExtra("T", t));
        // Calling next() until it returns null leaves the tests' own next() calls to read only
        // intents started after this setup.
        while (next() != null) { }
        return s;
    }

    @Test
    public void siteLoadsPageWithTitle() throws Exception {
        A_site s = site("/M/Mail.aspx", "전자우편");
        WebView wv = s.findViewById(R.id.site_wv);
        assertEquals("http://" + server.address() + "/M/Mail.aspx", shadowOf(wv).getLastLoadedUrl());
        assertEquals("전자우편", ((TextView) s.findViewById(R.id.site_t)).getText().toString());
        assertTrue(shadowOf(wv).getWebViewClient() instanceof C_wvc);
        assertTrue(shadowOf(wv).getJavascriptInterface("xA") instanceof C_script);

        // The client takes over a tel: link (true) and starts it as its own intent. A page on the
        // server itself is left to the WebView (false).
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:0212345678"));
        assertEquals("tel:0212345678", next().getDataString());
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://" + server.address() + "/M/Bod.aspx"));

        // The PC button opens A_siteP. The home button opens A_mnu and also finishes this screen.
        s.findViewById(R.id.site_fr_pc).performClick();
        assertEquals(A_siteP.class.getName(), next().getComponent().getClassName());
        s.findViewById(R.id.site_fr_home).performClick();
        assertEquals(A_mnu.class.getName(), next().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void siteWithoutMenuGoesThroughIndex() {
        // There is no login or menu here, so A_site forwards its U and T extras to A_indx. It is
        // finishing only after the looper has run a while, hence idle(400) before the check.
        A_site s = start(A_site.class, new Intent(app, A_site.class).putExtra("U", "/M/Apr.aspx").putExtra("T", "전자결재"));
        Intent i = next();
        assertEquals(A_indx.class.getName(), i.getComponent().getClassName());
        assertEquals("/M/Apr.aspx", i.getStringExtra("U"));
        assertEquals("전자결재", i.getStringExtra("T"));
        idle(400);
        assertTrue(s.isFinishing());
    }

    @Test
    public void backKeyAsksPageWhichCloses() throws Exception {
        A_site s = site("/M/Bod.aspx", "게시판");
        // Back does not close the screen directly: it loads javascript:mB() so the page decides.
        // Only the page's call to the bridge's xEx finishes the activity.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:mB();", shadowOf(A_site.wv).getLastLoadedUrl());
        assertFalse(s.isFinishing());
        ((C_script) shadowOf(A_site.wv).getJavascriptInterface("xA")).xEx();
        assertTrue(s.isFinishing());
    }

    @Test
    public void pcViewAlone() throws Exception {
        login("C001", "hong", "pass1234");
        A_siteP p = start(A_siteP.class);
        assertEquals("http://" + server.address() + "/Site/Main.aspx", shadowOf(A_siteP.wv).getLastLoadedUrl());

        // With history available, both the header back button and a back press call goBack, so
        // goBack is counted twice and the screen stays open.
        shadowOf(A_siteP.wv).setCanGoBack(true);
        p.findViewById(R.id.sP_fl_back).performClick();
        MenuTest.press(p);
        assertEquals(2, shadowOf(A_siteP.wv).getGoBackInvocations());
        assertFalse(p.isFinishing());

        // With no history, a first press only warns by toast, and a second press finishes the
        // screen.
        shadowOf(A_siteP.wv).setCanGoBack(false);
        MenuTest.press(p);
        assertEquals("한번 더 누르시면 창이 닫힙니다.", toast());
        assertFalse(p.isFinishing());
        MenuTest.press(p);
        assertTrue(p.isFinishing());
    }

    @Test
    public void pcViewAsksMobilePage() throws Exception {
        A_site s = site("/M/Msg.aspx", "업무연락");
        final C_script bridge = (C_script) shadowOf(A_site.wv).getJavascriptInterface("xA");
        // A background thread answers three seconds later through the bridge's xPc with the id
        // M42, as the page would.
        new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            bridge.xPc("M42");
        }).start();
        // Starting A_siteP must return in under 2.5 s, well before that answer, so the screen does
        // not block on it. Meanwhile it has loaded javascript:$mP() in the A_site page to ask for
        // the id.
        long t0 = System.currentTimeMillis();
        start(A_siteP.class);
        assertTrue("the screen waits for the page's answer", System.currentTimeMillis() - t0 < 2500);
        assertEquals("javascript:$mP();", shadowOf((WebView) s.findViewById(R.id.site_wv)).getLastLoadedUrl());
        String pc = "http://" + server.address() + "/Site/Main.aspx?i=M42";
        // Polls for up to 400 rounds, each a 10 ms sleep plus 10 ms of looper time, until A_siteP
        // loads the PC page with ?i=M42 appended.
        for (int i = 0; i < 400 && !pc.equals(shadowOf(A_siteP.wv).getLastLoadedUrl()); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(pc, shadowOf(A_siteP.wv).getLastLoadedUrl());
        // After the id is used, the static u_pc is back to null.
        assertNull(A_siteP.u_pc);
    }

    @Test
    public void fileChooserResultsReachPage() throws Exception {
        login("C001", "hong", "pass1234");
        // The same chooser checks run first on A_siteP and then on A_site, each through its own
        // static wv.
        pick(start(A_siteP.class), A_siteP.wv);
        start(A_mnu.class);
        A_site s = start(A_site.class, new Intent(app, A_site.class).putExtra("U", "/M/Mail.aspx").putExtra("T", "전자우편"));
        pick(s, A_site.wv);
    }

    /**
     * Runs three chooser rounds on one activity. A picked content URI comes back as a one-element
     * array. A RESULT_OK with no data gives C_wcc's camera photo path. A cancel gives null and
     * clears C_wcc's stored callback.
     */
    private static void pick(Activity p, WebView wv) {
        // A one-slot holder lets the lambda store whatever array the page callback receives.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> cb = v -> got[0] = v;

        Intent chooser = choose(p, wv, cb);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got[0]);

        chooser = choose(p, wv, cb);
        // The chooser carries the camera capture intent as its first initial intent.
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Uri.parse(C_wcc.mCameraPhotoPath), got[0][0]);

        // Filling the slot with an empty array first proves that the cancel really called back
        // with null rather than leaving the slot untouched.
        got[0] = new Uri[0];
        chooser = choose(p, wv, cb);
        shadowOf(p).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        assertNull(C_wcc.mFilePathCallback);
    }

    /**
     * Triggers the WebView's chrome client as a page's file input would, with null params, and
     * returns the ACTION_CHOOSER intent it started for a result.
     */
    private static Intent choose(Activity p, WebView wv, ValueCallback<Uri[]> cb) {
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        Intent chooser = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }
}
