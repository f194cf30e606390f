/*
 * Shows a confirmation dialog when a WebView download starts and, on consent, runs
 * DownloadFileAsync, which hands the file to DownloadManager in a "zalritia" folder under the
 * public Downloads folder. The dialog's two accept buttons each start a separate task, with a flag
 * of "0" to download only or "1" to download and then open. The task polls DownloadManager on its
 * background thread and publishes percentages. On the UI thread, the progress callback fills a
 * progress dialog and, on the first 100, shows a toast and may open the file through FileProvider.
 */
package custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class C_fileDownListener implements DownloadListener {

	private Context context = null;
	private Activity activity = null;

	public C_fileDownListener(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Used only for the dialog text and reassigned on every onDownloadStart; the task is not given
	 * it and derives its own name with URLUtil.guessFileName.
	 */
	String fileName = null;

	@Override
	public void onDownloadStart(final String url, String userAgent,
			final String contentDisposition, final String mimetype,
			long contentLength) {

		final String downloadName = URLUtil.guessFileName(url, contentDisposition, mimetype);

		try {
			fileName = URLDecoder.decode(contentDisposition, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A header such as "attachment;filename=report.pdf" yields "report.pdf", but split keeps
		// only the text between the first and second "=", so quotes or later parameters stay in
		// the name. Otherwise the last URL segment is decoded, so ".../files/a%20b.txt" gives "a
		// b.txt".
		if (fileName.startsWith("attachment;filename=")
				|| fileName.startsWith("attachment; filename=")) {
			fileName = fileName.split("=")[1];
		} else {
			String[] parts = url.split("/");
			try {
				fileName = URLDecoder.decode(parts[parts.length - 1], "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		AlertDialog.Builder builder1 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder1.setMessage(
						"3G 또는 4G로 파일 다운로드시 무선 데이터 이용료가 발생할 수 있습니다.\n\n"
								+ fileName + " 을다운로드 하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					// The fifth argument "0" leaves the task's flag at 0, so nothing is opened
					// after the download completes.
					public void onClick(DialogInterface dialog, int id) {

						new DownloadFileAsync(context)
								.execute(url, contentDisposition, mimetype,
										downloadName, "0");
					}
				})
				.setNeutralButton("다운로드 후 열기",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								new DownloadFileAsync(context)
										.execute(url, contentDisposition, mimetype,
												downloadName, "1");
							}
						})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder1.create();
		alertDialog.show();

	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {
		private Context context = null;
		private ProgressDialog mDlg;
		/**
		 * Makes the completion toast and the open attempt run once, even if several polls report
		 * 100 before DownloadManager marks the download successful.
		 */
		Boolean _flag = true;
		DownloadManager manager;
		long id;
		Cursor cursor;
		int flag;

		public DownloadFileAsync(Context context) {
			this.context = context;
			manager = (DownloadManager) this.context
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {

			mDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
			mDlg.setCancelable(false);
			mDlg.setCanceledOnTouchOutside(false);
			mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDlg.setMessage("샘플웍스");
			mDlg.setButton(ProgressDialog.BUTTON_NEGATIVE, "취소",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("TAG", "id : " + id);
							// Removes the queued download by its id, then closes the dialog and
							// calls onCancelled directly for cursor cleanup and the cancel toast.
							manager.remove(id);
							mDlg.cancel();
							onCancelled();
						}
					});

			mDlg.show();

			super.onPreExecute();
		}

		/**
		 * DownloadManager 로 Download/zalritia 경로에 파일을 내려받고
		 * 완료될 때까지 진행률을 갱신한다.
		 * */
		@Override
		protected String doInBackground(String... aurl) {

			Uri uri = Uri.parse(aurl[0]);

			int count = 0;

			// aurl holds the url, content disposition, MIME type, guessed name and open flag, in
			// the order onDownloadStart passes them; a non-numeric flag throws
			// NumberFormatException here.
			flag = Integer.parseInt(aurl[4]);

			String url = aurl[0];
			String contentDisposition = aurl[1];
			
			String fileName = URLUtil.guessFileName(url, contentDisposition, aurl[2]);

			// 내려받을 주소의 쿠키만 보낸다 (다른 호스트에 서버 세션을 넘기지 않는다)
			String cookie = C_cookie.xGetCookieValue(url);

			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			request.addRequestHeader("Cookie",cookie);
			// The file lands in Download/zalritia/<fileName>; onProgressUpdate rebuilds the same
			// folder path from external storage to locate it.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zalritia/" + fileName);
			id = manager.enqueue(request);


			/* Update the progress bar */
			int working = 1;
			// Polls without pausing until the status becomes successful or failed, or until any
			// exception, such as a missing row or a zero total, ends the loop through the catch.
			while (working != 0) {
				try {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(id);
					cursor = manager.query(query);
					cursor.moveToFirst();
					int byte_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					int byte_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
						working = 0;
					}
					// The 100L factor keeps the product in long arithmetic, so 30,000,000
					// downloaded bytes times 100 cannot overflow int; for example, 512,000 of
					// 1,024,000 bytes gives 50.
					count = (int) ((byte_downloaded * 100L) / byte_total);

					publishProgress("" + count);
					cursor.close();

				} catch (Exception e) {
					Log.e("TAG", "오류");
					if (!cursor.isClosed()) {
						cursor.close();
					}
					working = 0;

				}
			}

			return null;
		}

		protected void onProgressUpdate(String... progress) {
			Log.e("TAG", "<<< " + progress[0]);

			String path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + Environment.DIRECTORY_DOWNLOADS + "/zalritia/";

			/* Update the UI */
			mDlg.setProgress(Integer.parseInt(progress[0]));

			/* Once the download is complete, notify once and open the file if requested */
			if (Integer.parseInt(progress[0]) == 100) {
				if (_flag) {

					Toast.makeText(context, "파일 다운로드가 완료 되었습니다.", Toast.LENGTH_SHORT).show();

					// Only a task started by the "download, then open" button has flag 1; other
					// tasks stop after the toast.
					if (flag == 1) {
						Toast.makeText(context, "파일을 실행 합니다.", Toast.LENGTH_SHORT).show();
						try {

							DownloadManager.Query query = new DownloadManager.Query();
							query.setFilterById(id);
							cursor = manager.query(query);
							cursor.moveToFirst();
							// The name is read from the column whose index is one less than the
							// description column's, and is then appended to the Downloads/zalritia
							// path.
							String f = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION) - 1);
							cursor.close();

							Log.e("TAG", "f : " + f);

							// The text after the last dot picks the MIME type, so "doc.pdf" looks
							// up "pdf"; an unknown extension gives null, and the intent then
							// carries no type.
							String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
								f.substring(f.lastIndexOf(".") + 1, f.length()));

							Log.e("TAG", ">> " + type);

							File newFile = new File(path + f);
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	                	   // The content URI uses the package name as the FileProvider authority;
	                	   // a file outside the provider's configured paths makes this throw, and
	                	   // the generic catch turns that into the "cannot open" toast.
	                	   Uri mFileUri = FileProvider.getUriForFile(context,
		        					   context.getApplicationContext().getPackageName(),
							           newFile);
	                	   
	                	   Log.e("TAG", "uri : "+mFileUri.toString());

	                	   intent.setDataAndType(mFileUri, type);

							context.startActivity(intent);

						} catch (ActivityNotFoundException a) {

							Toast.makeText(context, "파일을 실행 할 수 있는 어플리케이션이 없습니다.",Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
							Log.e("TAG", "열기 실패 : " + e.toString());
							Toast.makeText(context, "파일을 실행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
						}
					}

					_flag = false;
				}
			}

		}

		@Override
		protected void onPostExecute(String unused) {
			mDlg.dismiss();
		}

		/**
		 * This is also reached from the dialog's cancel button, so it must handle a cursor that is
		 * null or already closed.
		 */
		protected void onCancelled() {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			Toast.makeText(context, "파일 다운로드가 취소 되었습니다.", Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
	}

}
