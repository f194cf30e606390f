package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import custom.C_NtSt;
import custom.C_fileDownListener;
import custom.C_shardPrep;
import custom.C_wcc;
import custom.RealPathUtil;

import kr.co.zalritia.R;

/** PC 화면 웹뷰 엑티비티 */
@SuppressWarnings("deprecation")
public class A_siteP extends Activity implements View.OnClickListener {
	private static final int INPUT_FILE_REQUEST_CODE = 1; // request 코드값
	public static WebView wv; // 웹뷰 변수
	private ValueCallback<Uri> mUploadMessage = null; // 파일 업로드 여부
	private Boolean flag = false; // 백버튼을 2번 누르면 종료 시키기전 확인용 boolean 변수
	public static volatile String u_pc = null;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sitep);

		// 네트워크 확인
		if (!new C_NtSt(this).xIsNet()) {
			Toast.makeText(this, "네트워크에 연결 후 이용해 주세요.", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics); // 디스플레이 해상도
																	// 구하기

		FrameLayout frameLay; // 레이아웃에서 사용할 프레임레이아웃

		frameLay = (FrameLayout) (findViewById(R.id.sP_fl_ex)); // 종료 클릭
																// 프래임레이아웃과 맵핑
		frameLay.getLayoutParams().width = metrics.widthPixels / 5; // 프레임레이아웃
																	// 가로
																	// 1/5로
																	// 설정
		frameLay.setOnClickListener(this); // 클릭 리스너 설정

		frameLay = (FrameLayout) (findViewById(R.id.sP_fl_back)); // 이전페이지
		frameLay.getLayoutParams().width = metrics.widthPixels / 6;
		frameLay.setOnClickListener(this);

		frameLay = (FrameLayout) (findViewById(R.id.sP_fl_for)); // 다음페이지
		frameLay.getLayoutParams().width = metrics.widthPixels / 6;
		frameLay.setOnClickListener(this);

		wv = (WebView) findViewById(R.id.sitep_wv);
		wv.setWebViewClient(new WebViewClient());
		wv.getSettings().setDomStorageEnabled(true); // 로컬 스토리지 사용
		wv.getSettings().setJavaScriptEnabled(true); // 웹뷰 자바스크립트 인터페이스 설정
		wv.setDownloadListener(new C_fileDownListener(this, this));
		wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv.getSettings().setUseWideViewPort(true); // 확대축소 가능하도록
		wv.getSettings().setBuiltInZoomControls(true); // 확대축소 가능하도록
		wv.getSettings().setSupportZoom(true); // 확대축소 가능하도록
		wv.getSettings().setUserAgentString("xPwMob"); // 유저에이전트
		wv.setWebChromeClient(new C_wcc(this)); // 파일
												// 업로드

		final C_shardPrep prep = new C_shardPrep(this, "xL");

		/**
		 * A_site가 실행 중이면 A_site 웹뷰에서 받은 값(u_pc)으로 PC 페이지를 열고,
		 * 아니면 기본 PC 페이지를 연다.
		 */
		try {
			if (A_site.xA != null) {
				A_site.wv.loadUrl("javascript:$mP();"); // A_site 웹뷰에 스크립트 호출

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// u_pc 값이 설정될 때까지 화면을 막지 않고 다시 확인
						if (u_pc == null) {
							wv.postDelayed(this, 50);
							return;
						}
						wv.loadUrl("http://" + prep.xGetStr("xSv")
								+ "/Site/Main.aspx?i=" + u_pc);
						u_pc = null;
					}
				}, 0);

			} else {
				wv.loadUrl("http://" + prep.xGetStr("xSv")
						+ "/Site/Main.aspx");
			}
		} catch (Exception e) {
			Toast.makeText(this, "인터넷 연결상태가 좋지 않습니다.\n잠시 후 다시 이용해 주세요.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void xJ2P(String url) {
		wv.loadUrl(url);
	}

	/** 화면회전을 한 경우 실행할 메소드... */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (wv != null) {
			wv.clearCache(true);
			wv.clearHistory();
			wv.clearFormData();
		}
	}

	// 파일 선택 결과 처리
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// 요청코드가 다르거나 결과가 OK가 아니면 대기 중인 콜백을 모두 취소
		if (requestCode != INPUT_FILE_REQUEST_CODE || resultCode != RESULT_OK) {

			if (C_wcc.mFilePathCallback != null) {
				C_wcc.mFilePathCallback.onReceiveValue(null);
			}

			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}

			C_wcc.mFilePathCallback = null;
			mUploadMessage = null;

			super.onActivityResult(requestCode, resultCode, intent);

			return;
		}

		// 지금은 code == RESULT_OK 인 녀석만 남았군...
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (C_wcc.mFilePathCallback == null) {

				super.onActivityResult(requestCode, resultCode, intent);

				return;
			}
			Uri[] results = new Uri[] { getResultUri(intent) };

			C_wcc.mFilePathCallback.onReceiveValue(results);

			C_wcc.mFilePathCallback = null;

		} else {

			if (mUploadMessage == null) {

				super.onActivityResult(requestCode, resultCode, intent);

				return;
			}

			Uri result = getResultUri(intent);

			Log.d(getClass().getName(), "openFileChooser : " + result);

			mUploadMessage.onReceiveValue(result);

			mUploadMessage = null;

		}
	}

	private Uri getResultUri(Intent intent) {
		Uri result = null;

		if (intent == null || TextUtils.isEmpty(intent.getDataString())) {

			// if there is not data, then we may have taken a photo

			if (C_wcc.mCameraPhotoPath != null) {

				result = Uri.parse(C_wcc.mCameraPhotoPath);

			}
		} else {
			String filePath = "";

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				filePath = intent.getDataString();

			}
			else {

				filePath = "file:" + RealPathUtil.getRealPath(this, intent.getData());

			}

			result = Uri.parse(filePath);

		}

		Log.e("TAG", String.valueOf(result));

		return result;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sP_fl_back: // 뒤로가기
			if (wv.canGoBack()) { // 가능하다면 이전 페이지로
				wv.goBack();
			}
			break;

		case R.id.sP_fl_ex: // 종료버튼
			finish();
			break;

		case R.id.sP_fl_for: // 다음페이지버튼
			if (wv.canGoForward()) { // 가능하다면 다음 페이지
				wv.goForward();
			}
			break;
		}
	}

	/** 뒤로 가기 버튼 이벤트 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// 가능하다면 이전 페이지로
				if (wv.canGoBack()) {
					wv.goBack();

				}
				// 이전페이지가 없다면 finish() 호출
				else {
					// flag 가 false 일때
					if (!flag) {
						// flag 를 true 로 수정한후 Handler 메시지 전송
						flag = true;
						handler.sendEmptyMessageDelayed(0, 1000);
						Toast.makeText(this, "한번 더 누르시면 창이 닫힙니다.",
								Toast.LENGTH_SHORT).show();

					}
					// 첫 BackKey클릭 1초후 추가로 BackKey가 클릭이 되면 Activity 종료
					else {
						finish();
					}
				}
			} catch (Exception e) {
				Log.e("TAG", "오류!!!!");
				finish();
			}

		}

		return false;
	}

	// 첫 BackKey 클릭 후 1초가 지나면 flag를 false로 되돌린다
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 1초 지난 이후 BackKey 질문 받을수 있도록 flag 변경
			if (msg.what == 0) {
				flag = false;
			}
		}
	};
}
