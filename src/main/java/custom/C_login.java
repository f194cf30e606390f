/*
 * Loads a login page in an offscreen WebView with JavaScript enabled and a C_script object bound
 * as "xA" for page scripts. The host comes from the "xSv" entry of the "xL" preferences and falls
 * back to a fixed default when that entry is empty. xLo appends its query string to the page URL.
 */
package custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class C_login {
	private Activity activity = null;
	private C_shardPrep prefs = null;

	private String URL;

	public C_login(Activity activity) {

		this.activity = activity;

		this.prefs = new C_shardPrep(this.activity, "xL");

		if (prefs.xGetStr("xSv").equals("")) {
			this.URL = "http://" + "www.sampleworks.example" + "/xMx/mIn.aspx";
		} else {
			this.URL = "http://" + prefs.xGetStr("xSv") + "/xMx/mIn.aspx";
		}
	}

	@SuppressLint("JavascriptInterface")
	public void xLo(String query) {

		Log.e("TAG", "zzz"+URL);
		final WebView mWebView = new WebView(activity);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUserAgentString("xPwMob");
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 자바 스크립트를 담당하는 Class
		mWebView.addJavascriptInterface(new C_script(activity), "xA");

		// Loading web site - 로그인 페이지 로딩
		try {
			// query is appended verbatim, so a caller passing "?id=1" loads
			// ".../xMx/mIn.aspx?id=1".
			mWebView.loadUrl(URL + query);

		} catch (Exception e) {
			Toast.makeText(activity,
					"인터넷 연결상태가 좋지 않습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT)
					.show();
			activity.finish();
		}
	}
}
