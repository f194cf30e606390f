/*
 * Shows a confirmation dialog when a WebView download starts, after deriving a display name from
 * the Content-Disposition header or the URL. If external storage is not mounted, only a notice
 * with an OK button appears. Otherwise the accept buttons start DownloadFileAsync with the URL,
 * that name and a flag of "0" to download only or "1" to download and then open.
 */
package custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class C_fileListener implements DownloadListener  {
	
	private Context context = null;
	
	public C_fileListener(Context context) {
		this.context = context;
	}
	
	/**
	 * The button callbacks read this field only when clicked, so a later onDownloadStart on the
	 * same listener replaces the name they will pass.
	 */
	private String fileName = null;

	@SuppressLint("NewApi")
	public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		
		Log.e("TAG", "z : "+contentDisposition);
		
		try {
			fileName = URLDecoder.decode(contentDisposition, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		// For example, "attachment; filename=a.hwp" gives "a.hwp"; without that prefix, the
		// decoded last segment of the URL is used instead.
		if(fileName.startsWith("attachment;filename=") || fileName.startsWith("attachment; filename=")){
			fileName = fileName.split("=")[1];
		}else {
			String[] parts= url.split("/");
			try {
				fileName = URLDecoder.decode(parts[parts.length-1],"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	

		
		
		// No download is offered unless external storage reports MEDIA_MOUNTED.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
			builder1.setMessage("Sdcard가 인식 되어 있지 않습니다.")
			       .setCancelable(false)
			       .setPositiveButton("확인", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	dialog.cancel();
			           }
			       });
			AlertDialog alert11 = builder1.create();
			alert11.show();
			
		}else{

		AlertDialog.Builder builder1 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
			builder1.setMessage("3G 또는 4G로 파일 다운로드시 무선 데이터 이용료가 발생할 수 있습니다.\n\n"+fileName+" 을다운로드 하시겠습니까?")
			       .setCancelable(false)
			       .setPositiveButton("확인", new DialogInterface.OnClickListener(){
			    	   public void onClick(DialogInterface dialog, int id) {
			        	   new DownloadFileAsync(context).execute(url, fileName, "0");
			        	   }
			       })
			       .setNeutralButton("다운로드 후 열기", new DialogInterface.OnClickListener(){
			           public void onClick(DialogInterface dialog, int id) {
			        	   // 다운로드 후 파일을 연다
			        	   new DownloadFileAsync(context).execute(url, fileName, "1");
			           }
			       })
			       .setNegativeButton("취소", new DialogInterface.OnClickListener(){ 
			           public void onClick(DialogInterface dialog, int id) {
			        	dialog.cancel();
			           }
			       });
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}

	}
}
