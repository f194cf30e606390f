/*
 * Shows a server page in a WebView under a title bar with home and PC-view buttons. onCreate
 * checks the network, then either forwards the "T" and "U" extras to A_indx and closes itself, or
 * clears pushed notifications, builds the base URL from the "xSv" login preference, sizes the bar
 * in xView and loads the base URL plus "U". The static wv and xA let other screens reach this page
 * while it lives, and onDestroy clears the WebView's cache, history and form data and resets xA.
 * The back key is handed to the page's script rather than closing the activity.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import custom.C_NtSt;
import custom.C_fileDownListener;
import custom.C_script;
import custom.C_shardPrep;
import custom.C_wcc;
import custom.C_wvc;

import kr.co.zalritia.GCMIntentService;
import kr.co.zalritia.R;

@SuppressWarnings("deprecation")
public class A_site extends Activity implements View.OnClickListener {
	public static Activity xA; // 현재 엑티비티 싱글톤
	public static WebView wv; // 웹뷰 변수
	private String baseUrl; // 접속 url 저장

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 네트워크 체크 */
		if (!new C_NtSt(this).xIsNet()) {
			Toast.makeText(this, "네트워크에 연결 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Bundle bd = getIntent().getExtras();

		// When A_mnu.xA is null the same title and path are passed on to A_indx, and this activity
		// finishes after 400 ms; the return skips all WebView setup, so wv is not reassigned by
		// this instance.
		if (A_mnu.xA == null) {
			Log.e("TAG", "site 크레이트1");
			startActivity(new Intent(this, A_indx.class).putExtra("T",
					bd.getString("T")).putExtra("U", bd.getString("U"))); // 인덱스화면으로
			bd.clear();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					A_site.this.finish(); // 0.4초후 종료
				}
			}, 400);

			return;
		} else {
			Log.e("TAG", "site 크레이트2");
		}

		C_shardPrep loginPrefs = new C_shardPrep(this, "xL"); // 로그인
																// 쉐어드프리퍼런스
		// 푸시 관련 알림, 변수 초기화
		if (GCMIntentService.xNm != null) { // 통지서 매니저가 있다면 모든
											// 푸시 없애기
			GCMIntentService.xNm.cancelAll();
			GCMIntentService.num = 1;
		}

		xA = this;
		setContentView(R.layout.a_site);

		baseUrl = "http://" + loginPrefs.xGetStr("xSv"); // URL 설정

		/************************************************* XML 설정 */

		xView();

		/********************************************** 각종 설정... */

		wv = (WebView) findViewById(R.id.site_wv); // XML에서 웹뷰 변수와 맵핑

		wv.setDownloadListener(new C_fileDownListener(this, this)); // 다운로드 리스너

		wv.setWebViewClient(new C_wvc(this)); // 웹뷰 화면 설정

		wv.setWebChromeClient(new C_wcc(this));

		// Page scripts reach the C_script object under the global name "xA".
		wv.addJavascriptInterface(new C_script(this), "xA"); // 자바스크립트 리스너

		wv.getSettings().setDomStorageEnabled(true); // 로컬 스토리지 사용
		wv.getSettings().setPluginState(WebSettings.PluginState.ON); // 웹뷰 플러그인 on
		wv.getSettings().setJavaScriptEnabled(true); // 자바스크립트 인터페이스 설정
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 자바스크립트
																			// 새창
																			// 설정
		wv.getSettings().setUserAgentString("xPwMob"); // 유저에이전트

		// Any exception while reading the extra or loading leaves the activity open and only shows
		// the connection toast.
		try {
			Log.e("TAG", baseUrl + getIntent().getExtras().getString("U"));
			wv.loadUrl(baseUrl + getIntent()
					.getExtras().getString("U"));
		} catch (Exception e) {
			Toast.makeText(
					this,
					"인터넷 연결상태가 좋지 않습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * super is never called and every key returns false; back only runs the page's mB() function,
	 * and the activity finishes only if that call throws.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				wv.loadUrl("javascript:mB();"); // 자바스크립트 이벤트 호출
			} catch (Exception e) {
				finish();
			}
		}

		return false;
	}

	// Anim 제거
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("TAG", "site 리줌");
		overridePendingTransition(0, 0);

	}

	@Override
	public void onPause() {
		Log.e("TAG", "site포즈");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 웹뷰 캐쉬 휴지통 삭제
		if (wv != null) {
			wv.clearCache(true);
			wv.clearHistory();
			wv.clearFormData();
		}

		xA = null;
		Log.e("TAG", "site디스트로이");
	}

	// 파일 선택 결과를 페이지에 전달 (선택한 파일, 없으면 촬영한 사진, 취소면 null)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode is not checked, so any result is delivered while a chooser callback is
		// pending; clearing the callback afterwards keeps a later result from answering it twice.
		if (C_wcc.mFilePathCallback == null)
			return;
		Uri data = intent == null ? null : intent.getData();
		if (data == null && C_wcc.mCameraPhotoPath != null)
			data = Uri.parse(C_wcc.mCameraPhotoPath);
		C_wcc.mFilePathCallback.onReceiveValue(resultCode == RESULT_OK && data != null ? new Uri[] { data } : null);
		C_wcc.mFilePathCallback = null;
	}

	// 멀티터치 겹침 방지
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false before super means a touch with two or more pointers never reaches any
		// view.
		if (ev.getPointerCount() > 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.site_fr_home: // 홈설정

			// CLEAR_TOP returns to an existing A_mnu and closes the activities above it, and
			// finish removes this one as well.
			startActivity(new Intent(A_site.this, A_mnu.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP)); // 메뉴 화면으로
			finish();
			break;

		case R.id.site_fr_pc: // PC화면
			startActivity(new Intent(A_site.this, A_siteP.class)); // PC화면으로
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void xView() {
		// Sizes follow screen width, e.g. 1080 px at density 3: title text 1080/20 = 54, then 54/3
		// = 18 dip; bar height 120 px; icons 72 px square; button frames 98 px wide after integer
		// division.
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics); // 디스플레이 설정값

		((TextView) findViewById(R.id.site_t)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, metrics.widthPixels / 20
						/ metrics.density);

		TextView tv = (TextView) (findViewById(R.id.site_t));
		// The launching intent must carry extras, since a missing bundle throws here, outside any
		// try.
		tv.setText(getIntent().getExtras().getString("T"));

		((RelativeLayout) (findViewById(R.id.site_lay_tit))).getLayoutParams().height = metrics.widthPixels / 9;

		int wid = metrics.widthPixels / 15;

		ImageView iv;
		iv = (ImageView) (findViewById(R.id.site_home));
		iv.getLayoutParams().width = wid;
		iv.getLayoutParams().height = wid;

		iv = (ImageView) findViewById(R.id.site_pc);
		iv.getLayoutParams().width = wid;
		iv.getLayoutParams().height = wid;

		FrameLayout fr;
		fr = (FrameLayout) (findViewById(R.id.site_fr_home));
		fr.setOnClickListener(this);
		fr.getLayoutParams().width = metrics.widthPixels / 11;

		fr = (FrameLayout) (findViewById(R.id.site_fr_pc));
		fr.setOnClickListener(this);
		fr.getLayoutParams().width = metrics.widthPixels / 11;

	}

}
