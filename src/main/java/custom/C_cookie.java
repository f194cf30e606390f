package custom;

import android.webkit.CookieManager;

/** 웹뷰가 가진 세션 쿠키를 네이티브 요청에 실어 보낼 때 쓴다. */
public class C_cookie {

	public static String xGetCookieValue(String url) {
		return CookieManager.getInstance().getCookie(url);
	}
}
