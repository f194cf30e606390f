/*
 * Tests downloading and the download folder list. A_site's download listener, after the user
 * confirms, queues a DownloadManager request into Download/zalritia carrying the session cookie
 * for the app's server. Its progress dialog must close when the download fails. C_fileListener
 * fetches a file itself and reports the result in a toast. A_fileList lists, checks, deletes and
 * opens the saved files.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_fileList;
import activity.A_mnu;
import activity.A_site;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.util.Pair;
import android.widget.ListView;

import custom.C_fileListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

public class FileTest extends AppTest {

    /** A phone's shared storage, as an app below SDK 29 sees it. */
    @Before
    public void storage() {
        // Mounted legacy external storage makes the app use the shared Download folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private static File folder() {
        // Every test resolves the same folder, the external storage's Download/zalritia.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/zalritia");
    }

    /** A download manager whose downloads fail after 10 of 100 bytes. */
    @Implements(DownloadManager.class)
    public static class FailingDownloads extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query q) {
            MatrixCursor c = new MatrixCursor(new String[] {DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS});
            // Every query returns this one row, so any poll for progress sees a failed download
            // stopped at 10 of 100 bytes.
            c.addRow(new Object[] {10, 100, DownloadManager.STATUS_FAILED});
            return c;
        }
    }

    /** Opens a page, and the page starts a download of url that the user confirms. */
    private Dialog download(String url, String name) throws Exception {
        // A_site is reused once it is open. The first call logs in and opens the board page so
        // that the WebView and its listener exist.
        if (A_site.wv == null) {
            login("C001", "hong", "pass1234");
            start(A_mnu.class);
            start(A_site.class, new Intent(app, A_site.class).putExtra("U", "/M/Bod.aspx").putExtra("T", "게시판"));
        }
        // Calls the WebView's listener directly with the URL, a user agent, a content-disposition
        // naming the file, a mime type and a length of 3, as a tapped link would.
        shadowOf(A_site.wv).getDownloadListener().onDownloadStart(url, "xPwMob", "attachment;filename=" + name, "text/plain", 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs only the tasks already due, so the progress dialog is showing before the
        // loop starts.
        idle(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 200 rounds of 10 ms of looper time plus 10 ms of real sleep, about two seconds in
        // total, for background work to close the dialog.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        return progress;
    }

    /**
     * Returns the first Cookie header value, or null when the request sends none.
     */
    private static String cookie(DownloadManager.Request r) {
        for (Pair<String, String> h : shadowOf(r).getRequestHeaders()) {
            if (h.first.equals("Cookie")) return h.second;
        }
        return null;
    }

    @Test
    public void downloadGoesToListedFolderWithCookie() throws Exception {
        download("http://" + server.address() + "/M/down.aspx?i=3", "report.txt");
        // The second download goes to another host, to check where the session cookie goes.
        download("http://files.other.example/x.txt", "x.txt");
        DownloadManager m = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager dm = shadowOf(m);
        assertEquals(2, dm.getRequestCount());
        // The test relies on the rows coming back in the order requested, so the first row is
        // report.txt.
        Cursor c = m.query(new DownloadManager.Query());
        c.moveToFirst();
        DownloadManager.Request r = dm.getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(new File(folder(), "report.txt").getPath(), shadowOf(r).getDestination().getPath());
        // The session cookie from the login in AppTest.page goes with requests to the app's own
        // server.
        assertTrue(cookie(r).startsWith("xSid="));
        c.moveToNext();
        // The server's session stays with the server.
        String other = cookie(dm.getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
        // The other host may get no cookie at all, but never the session.
        assertTrue(other == null || !other.contains("xSid="));
    }

    /**
     * The timeout fails the test if the download and polling run past 20 seconds.
     */
    @Test(timeout = 20000)
    @Config(shadows = FailingDownloads.class)
    public void failedDownloadClosesProgress() throws Exception {
        // With FailingDownloads in place, the progress dialog must already be closed when
        // download() returns.
        assertFalse(download("http://" + server.address() + "/M/down.aspx?i=4", "plan.txt").isShowing());
    }

    /** The app's plain download listener, on a server that sends no length, and on a missing file. */
    @Test
    public void plainDownloadCompletesOrReportsFailure() throws Exception {
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/f/memo.txt", ex -> {
            // A length of 0 makes HttpServer send a chunked body with no Content-Length, so the
            // listener meets an unknown size.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream o = ex.getResponseBody()) {
                o.write("abc".getBytes());
            }
        });
        files.start();
        folder().mkdirs();
        // A_fileList is started only to give the listener an activity.
        C_fileListener l = new C_fileListener(start(A_fileList.class));
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/f/";
        try {
            for (String[] t : new String[][] {{"memo.txt", "파일 다운로드가 완료 되었습니다."},
                    {"none.txt", "파일을 내려받을 수 없습니다."}}) {
                // A length of -1 is passed. none.txt has no context on this server, which answers
                // 404 and leads to the failure toast.
                l.onDownloadStart(base + t[0], "xPwMob", "attachment;filename=" + t[0], "text/plain", -1);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Polls up to 300 rounds of real and looper time until the expected toast text
                // appears.
                for (int i = 0; i < 300 && !t[1].equals(toast()); i++) {
                    Thread.sleep(10);
                    idle(10);
                }
                assertEquals(t[1], toast());
            }
            assertEquals("abc", new String(Files.readAllBytes(new File(folder(), "memo.txt").toPath())));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void listSelectsDeletesAndOpens() throws Exception {
        folder().mkdirs();
        new File(folder(), "sub").mkdirs();
        // Three files and a subfolder. The list shows only the files, sorted by name: a.pdf,
        // b.txt, c.txt.
        for (String n : new String[] {"b.txt", "a.pdf", "c.txt"}) {
            Files.write(new File(folder(), n).toPath(), new byte[] {1});
        }
        A_fileList f = start(A_fileList.class);
        ListView list = f.getListView();
        assertEquals(3, list.getCount());
        assertEquals("a.pdf", list.getItemAtPosition(0));
        assertEquals("c.txt", list.getItemAtPosition(2));

        // After two clicks on row 0, the first started activity must be the viewer for a.pdf.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is opened through the FileProvider content Uri, with the mime type taken from
        // the .pdf extension.
        assertEquals("content://kr.co.zalritia/download/a.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());

        // fl_lay_1 toggles all rows: the first press checks 3 rows, and the second press clears
        // them.
        f.findViewById(R.id.fl_lay_1).performClick();
        assertEquals(3, list.getCheckedItemCount());
        f.findViewById(R.id.fl_lay_1).performClick();
        assertEquals(0, list.getCheckedItemCount());
        // Only row 1, b.txt, is checked before the delete is confirmed.
        list.setItemChecked(1, true);
        f.findViewById(R.id.fl_lay_2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("파일이 삭제되었습니다.", toast());
        assertFalse(new File(folder(), "b.txt").exists());
        assertTrue(new File(folder(), "a.pdf").exists());
        // After the delete the list holds only a.pdf and c.txt.
        assertEquals(2, f.getListView().getCount());
    }
}
