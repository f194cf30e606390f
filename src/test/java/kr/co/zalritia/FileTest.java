package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.A_fileList;
import activity.A_mnu;
import activity.A_site;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Pair;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

public class FileTest extends AppTest {

    /** A phone's shared storage, as an app below SDK 29 sees it. */
    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/zalritia");
    }

    @Test
    public void downloadGoesToListedFolderWithCookie() throws Exception {
        login("C001", "hong", "pass1234");
        start(A_mnu.class);
        start(A_site.class, new Intent(app, A_site.class).putExtra("U", "/M/Bod.aspx").putExtra("T", "게시판"));
        shadowOf(A_site.wv).getDownloadListener().onDownloadStart("http://" + server.address() + "/M/down.aspx?i=3",
                "xPwMob", "attachment;filename=report.txt", "text/plain", 3);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < 200 && dm.getRequestCount() == 0; i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertEquals(1, dm.getRequestCount());
        android.database.Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query());
        c.moveToFirst();
        DownloadManager.Request r = dm.getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(new File(folder(), "report.txt").getPath(), shadowOf(r).getDestination().getPath());
        boolean cookie = false;
        for (Pair<String, String> h : shadowOf(r).getRequestHeaders()) {
            cookie |= h.first.equals("Cookie") && h.second.startsWith("xSid=");
        }
        assertTrue(cookie);
    }

    @Test
    public void listSelectsDeletesAndOpens() throws Exception {
        folder().mkdirs();
        new File(folder(), "sub").mkdirs();
        for (String n : new String[] {"b.txt", "a.pdf", "c.txt"}) {
            Files.write(new File(folder(), n).toPath(), new byte[] {1});
        }
        A_fileList f = start(A_fileList.class);
        ListView list = f.getListView();
        assertEquals(3, list.getCount());
        assertEquals("a.pdf", list.getItemAtPosition(0));
        assertEquals("c.txt", list.getItemAtPosition(2));

        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://kr.co.zalritia/download/a.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());

        f.findViewById(R.id.fl_lay_1).performClick();
        assertEquals(3, list.getCheckedItemCount());
        f.findViewById(R.id.fl_lay_1).performClick();
        assertEquals(0, list.getCheckedItemCount());
        list.setItemChecked(1, true);
        f.findViewById(R.id.fl_lay_2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("파일이 삭제되었습니다.", toast());
        assertFalse(new File(folder(), "b.txt").exists());
        assertTrue(new File(folder(), "a.pdf").exists());
        assertEquals(2, f.getListView().getCount());
    }
}
