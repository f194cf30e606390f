/*
 * Chrome client that answers a page's file input by opening a system chooser. The chooser offers a
 * file picker plus, when a temporary file can be made, a camera capture. The page's callback and
 * the photo path are kept in static fields so that the hosting activity can deliver the result for
 * request code 1.
 */
package custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/** A_site, A_siteP 웹크롬 클라이언트: 파일 선택 창(파일 또는 카메라)을 띄운다. 결과는 각 화면의 onActivityResult 가 받는다. */
public class C_wcc extends WebChromeClient {

	public static ValueCallback<Uri[]> mFilePathCallback = null;
	public static String mCameraPhotoPath = null;

	private Activity activity = null;

	public C_wcc(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// An earlier chooser still pending gets null, which tells WebView that request ended with
		// no file. Only one callback is kept at a time.
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
		}
		mFilePathCallback = filePathCallback;

		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The photo file is created up front in the app's external pictures folder so the
			// camera has a target. Its "file:" path is kept so the result can be read back after
			// the camera returns.
			File photo = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg",
					activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			mCameraPhotoPath = "file:" + photo.getAbsolutePath();
			// The camera gets a content Uri from the app's FileProvider authority, and the write
			// grant lets it fill the file.
			takePicture.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(activity, "kr.co.zalritia", photo));
			takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} catch (IOException e) {
			// If the temporary file can't be made, the chooser offers only the file picker.
			takePicture = null;
		}

		Intent content = new Intent(Intent.ACTION_GET_CONTENT);
		content.addCategory(Intent.CATEGORY_OPENABLE);
		content.setType("*/*");

		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INTENT, content);
		chooser.putExtra(Intent.EXTRA_TITLE, "파일 선택");
		if (takePicture != null) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePicture });
		}
		activity.startActivityForResult(chooser, 1);
		// Returning true tells WebView that the app will answer through the callback.
		return true;
	}
}
