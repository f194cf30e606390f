/*
 * Keeps http and https links inside the WebView and hands every other scheme to the system through
 * ACTION_VIEW.
 */
package custom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A_site 웹뷰 클라이언트: 서버 페이지는 웹뷰에서, 그 외 스킴(tel:, mailto:)은 시스템으로 넘긴다. */
public class C_wvc extends WebViewClient {

	private Activity activity = null;

	public C_wvc(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			// Returning false lets the WebView load the page itself.
			return false;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		// When no app handles the scheme, the exception is dropped, and true still stops the
		// WebView from trying to load the URL.
		return true;
	}
}
