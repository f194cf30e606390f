package custom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads aurl[0] into dir under the name aurl[1] and, when aurl[2] is "1", opens the file once
 * progress reaches 100. Progress is published as a whole-percent string.
 */
class DownloadFileAsync extends AsyncTask<String, String, String> {
    private ProgressDialog mDlg;
    private Context context = null;
    private Boolean stopFlag = false;
    private Boolean btnFlag = false;
    /**
     * Every file this class writes, opens, scans or deletes resolves inside this folder.
     */
    private String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/zalritia/";
    private String fileName = "";

    public DownloadFileAsync(Context context) {
        this.context = context;
        File dFile = new File(dir);
        if (!dFile.exists()) {
            // mkdir creates only the last folder level, so the downloads folder above it must
            // already exist.
            dFile.mkdir();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onPreExecute() {
        mDlg = new ProgressDialog(this.context, ProgressDialog.THEME_HOLO_LIGHT);
        // Neither the back key nor an outside tap closes the dialog. It is dismissed in
        // onPostExecute.
        mDlg.setCancelable(false);
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDlg.setMessage("프로젝트웨어");
        mDlg.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... aurl) {
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;

        // fileName is kept in a field because onProgressUpdate and onCancelled rebuild the path
        // from it.
        fileName = aurl[1];
        Log.e("TAG", ">>>  " + aurl[2]);
        if ("1".equals(aurl[2])) {
            btnFlag = true;
        }
        // The dialog belongs to the UI thread, so the message is set there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mDlg.setMessage("프로젝트웨어\n\n" + fileName);
            }
        });

        try {
            long total = 0;
            // The file is checked and opened before connecting. A name that resolves outside dir
            // throws here, so no request is sent.
            fos = new FileOutputStream(xTargetFile(fileName));
            URL url = new URL(aurl[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Sends the cookies kept for the download's own address, so the saved server sees the
            // logged-in session and another host never gets it.
            conn.setRequestProperty("Cookie", C_cookie.xGetCookieValue(aurl[0]));
            conn.setRequestProperty("KeepAlive", "false");
            conn.setDoInput(true);
            is = conn.getInputStream();

            byte[] buff = new byte[10240];
            int ch;
            int downlen = conn.getContentLength();
            while ((ch = is.read(buff)) != -1) {
                total += ch;
                fos.flush();
                fos.write(buff, 0, ch);
                // total is a long, so total * 100 cannot overflow an int above about 21 MB. For
                // example, 5120 of 20480 bytes gives "25".
                publishProgress("" + ((int) (total * 100 / downlen)));
                Log.e("TAG", "" + ((int) (total * 100 / downlen)));
                // A cancelled task stops here. The file is flushed and closed before the loop
                // exits.
                if (stopFlag || isCancelled()){
                    fos.flush();
                    fos.close();
                    break;
                }
            }
            // Without a content length the progress above can't reach 100, so the end of the
            // body completes it.
            if (downlen <= 0 && !stopFlag && !isCancelled()) {
                publishProgress("100");
            }

        } catch (Exception e) {
            // Any failure, including a rejected file name, ends here. The method always returns
            // null. A toast needs the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, "파일을 내려받을 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        mDlg.setProgress(Integer.parseInt(progress[0]));
        // Only an update of exactly 100 counts as completion, which happens when total equals the
        // content length, or at the end of a body of unknown length.
        if (Integer.parseInt(progress[0]) == 100) {
            Toast.makeText(context, "파일 다운로드가 완료 되었습니다.", Toast.LENGTH_SHORT).show();
            if (btnFlag) {
                try {
                    // The extension is the text after the last dot. With no dot, lastIndexOf
                    // returns -1, so the whole name is looked up.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()));
                    Log.e("TAG", ">> "+type);

                    //파일 실행 시 현재 존재하는 앱으로 열어볼것인지 묻기 실행하면 설정할수 있는 인텐트 호출
                    File file = new File(dir + fileName);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), type);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "파일을 실행 할 수 있는 어플리케이션이 없습니다.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, "파일을 실행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // This runs on every progress update, not only at 100. It asks the media scanner to index
        // the file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dir + fileName))));
    }

    @Override
    protected void onPostExecute(String result) {
        // This is the only place the dialog is dismissed.
        mDlg.dismiss();
    }

    @Override
    protected void onCancelled() {
        stopFlag = true;
        //파일삭제
        try {
            // The path is resolved the same way as in doInBackground, so the file removed is the
            // one being written. A rejected name throws, and nothing is deleted.
            File dFile = xTargetFile(fileName);
            dFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, "파일 다운로드가 취소 되었습니다.", Toast.LENGTH_SHORT).show();
        super.onCancelled();
    }

    /**
     * Both paths are made canonical, so "..", absolute names and symlinks cannot leave dir. The
     * appended separator stops a sibling such as "zalritia2" from passing, and it also refuses
     * dir itself.
     */
    private File xTargetFile(String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
