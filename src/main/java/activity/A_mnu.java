/*
 * Main menu activity that sizes its tiles, title bar and count badges from the screen width. Tiles
 * open pages by passing a server path "U" and a title "T" to A_site, or start their own
 * activities. The push-alarm flag "al_u" in the "xL" preferences can be toggled here. Display
 * metrics are read in onCreate before xView lays anything out, and xCount reuses them later to
 * shrink badge text. onDestroy clears "xS" unless "lg_auto" is set, and drops the static instance
 * reference.
 */
package activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import custom.C_getSvr;
import custom.C_shardPrep;

import kr.co.zalritia.R;

import xConfig.Config;

/**
 * Main menu screen. Tile and badge sizes are derived from the screen width. Badge counts are
 * reloaded from the server on every resume and on each "kr.co.zalritia.xCount" broadcast.
 */
public class A_mnu extends Activity implements View.OnClickListener {
	/**
	 * Static handle to the live menu instance, set in onCreate and reset to null in onDestroy.
	 */
	public static Activity xA;
	/**
	 * Re-created over the "xL" store in each method that reads it, so it carries no state between
	 * calls.
	 */
	private C_shardPrep prefs = null;
	/**
	 * Filled in onCreate; every size in xView and every badge text size in xCount divides
	 * widthPixels, so all of them would be zero if read before getMetrics.
	 */
	DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Supplies xPKG, the prefix of the broadcast action that triggers a count reload.
	 */
	Config config = new Config();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mnu);
		Log.e("TAG", "mnu 크레이트");
		// Must run before xView, which derives every size from these metrics.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);// 디스플레이 정보 얻기

		// Extras "U" and "T" make the menu forward that page to A_site at once, so it opens above
		// the menu.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			Log.e("TAG", "스타트 띄움");
			startActivity(new Intent(this, A_site.class).putExtra("U", extras.getString("U")).putExtra("T", extras.getString("T")));
		}

		xPer();
		xA = this;
		CookieSyncManager.createInstance(this);
		xView();
		if (GCMRegistrar.getRegistrationId(this) != null) {
			Log.e("TAG", "gcm : "+GCMRegistrar.getRegistrationId(this));
		}

	}


	/**
	 * Tiles that open pages share one A_site intent filled with a server path "U" and a title "T";
	 * the other tiles start their own activities.
	 */
	@Override public void onClick(View v) {
		Intent intent = new Intent(A_mnu.this, A_site.class);
		switch (v.getId()) {
			case R.id.mnu_alarm:
				prefs = new C_shardPrep(this, "xL");
				ImageView alarm = (ImageView) findViewById(R.id.mnu_alarm);
				// Toggles "al_u" and swaps the icon; xCount reads the same key to redraw the icon
				// on every resume.
				if (prefs.xGetBool("al_u")) {//이미 true경우
					prefs.xPut("al_u", false);
					alarm.setBackgroundResource(R.drawable.mnu_alarm_2);
					Toast.makeText(this, "푸쉬 알림을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
				} else {
					prefs.xPut("al_u", true);
					alarm.setBackgroundResource(R.drawable.mnu_alarm_1);
					Toast.makeText(this, "푸쉬 알림을 사용합니다.", Toast.LENGTH_SHORT).show();

				}
				break;
			case R.id.mnu_fr_home:
				// Calling onResume directly reruns xCount, which reloads the badge counts and the
				// alarm icon.
				onResume();//새로고침
				break;
			case R.id.mnu_fr_pc:
				startActivity(new Intent(A_mnu.this, A_siteP.class));//사이트로 이동
				break;
			case R.id.mnu_i_9:
				intent.putExtra("T", "환경설정");
				startActivity(new Intent(A_mnu.this, A_setting.class));//환경설정으로 이동
				break;
			case R.id.mnu_i_2:
				intent.putExtra("U", "/M/Mail.aspx");
				intent.putExtra("T", "전자우편");
				startActivity(intent);
				break;
			case R.id.mnu_i_4:
				intent.putExtra("U", "/M/Sch.aspx");
				intent.putExtra("T", "일정관리");
				startActivity(intent);
				break;
			case R.id.mnu_i_3:
				intent.putExtra("U", "/M/Apr.aspx");
				intent.putExtra("T", "전자결재");
				startActivity(intent);
				break;
			case R.id.mnu_i_5:
				intent.putExtra("U", "/M/Bod.aspx");
				intent.putExtra("T", "게시판");
				startActivity(intent);
				break;
			case R.id.mnu_i_1:
				intent.putExtra("U", "/M/Msg.aspx");
				intent.putExtra("T", "업무연락");
				startActivity(intent);
				break;
			case R.id.mnu_i_6:
				intent.putExtra("U", "/M/Cus.aspx");
				intent.putExtra("T", "고객관리");
				startActivity(intent);
				break;
			case R.id.mnu_i_7:
				intent.putExtra("U", "/M/morg.aspx");
				intent.putExtra("T", "조직도");
				startActivity(intent);
				break;
			case R.id.mnu_i_8:
				startActivity(new Intent(A_mnu.this, A_fileList.class));
				break;
		}
	}

	/**
	 * The receiver is registered here and unregistered in onPause, so broadcast reloads only
	 * happen while the menu is in the foreground.
	 */
	@Override protected void onResume() {
		super.onResume();
		Log.e("TAG", "nmu리즘");
		overridePendingTransition(0, 0); // 엑티비티 전환시 애니메이션 제거
		CookieSyncManager.getInstance().startSync();
		xCount();//카운트
		IntentFilter filter = new IntentFilter(config.xPKG + ".xCount");
		registerReceiver(countReceiver, filter);
	}

	@Override protected void onPause() {
		super.onPause();
		Log.e("TAG", "nmu포즈");
		CookieSyncManager.getInstance().stopSync();
		// Must stay paired with registerReceiver in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(countReceiver);

	}


	@Override protected void onDestroy() {
		super.onDestroy();
		Log.e("TAG", "nmu디스트로이");
		prefs = new C_shardPrep(this, "xL");
		// Without auto-login, "xS" is set to false when the menu is destroyed.
		if (!prefs.xGetBool("lg_auto")) {
			prefs.xPut("xS", false);
		}
		A_mnu.xA = null;
	}

	/**
	 * The server reply is split on tabs into fields. Field 0 is split again on "/" into a marker
	 * and the first count, and fields 1 and 2 are single counts. Badges change only when the
	 * marker's first byte has the value 1.
	 */
	private void xCount() {//카운트 불러오기
		prefs = new C_shardPrep(this, "xL");
		ImageView alarm = (ImageView) findViewById(R.id.mnu_alarm);
		if (prefs.xGetBool("al_u")) {//알림 설정 사용
			alarm.setBackgroundResource(R.drawable.mnu_alarm_1);
		} else {
			alarm.setBackgroundResource(R.drawable.mnu_alarm_2);
		}

		// Any exception is swallowed, so a short or malformed reply leaves the badges in whatever
		// state was reached. Examples are an empty first field or fewer than three fields.
		try {
			String reply = new C_getSvr(1, "", prefs.xGetStr("xSv") + "/M/mD.aspx").xStart();
			String[] counts = reply.split("\t");
			// All three badges are hidden first, so a count that dropped to "0" disappears; each
			// non-"0" count then shows its badge again.
			if (counts[0].split("/")[0].getBytes()[0] == 1) {

				((TextView) findViewById(R.id.mnu_i_1_cunt)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.mnu_i_5_cunt)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.mnu_i_3_cunt)).setVisibility(View.GONE);

				if (!counts[0].split("/")[1].equals("0")) {//업무연락
					TextView cc = ((TextView) findViewById(R.id.mnu_i_1_cunt));
					cc.setVisibility(View.VISIBLE);
					// A four-digit count keeps its digits in smaller text, and five or more digits
					// show "9999+" smaller still. Shorter counts keep the size set in xView. At
					// 1080 px wide with density 3, this gives 1080/40 = 27 px (9 dip) and 1080/50
					// = 21 px (7 dip), against 12 dip from xView.
					if (counts[0].split("/")[1].length() == 4) {
						cc.setText(counts[0].split("/")[1]);
						cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (metrics.widthPixels / 40) / metrics.density);
					} else if (counts[0].split("/")[1].length() >= 5) {
						cc.setText("9999+");
						cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (metrics.widthPixels / 50) / metrics.density);
					} else {
						cc.setText(counts[0].split("/")[1]);
					}
				}
				if (!counts[1].equals("0")) {//전자결재
					TextView cc = ((TextView) findViewById(R.id.mnu_i_3_cunt));
					cc.setVisibility(View.VISIBLE);
					if (counts[1].length() == 4) {
						cc.setText(counts[1]);
						cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (metrics.widthPixels / 40) / metrics.density);
					} else if (counts[1].length() >= 5) {
						cc.setText("9999+");
						cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (metrics.widthPixels / 50) / metrics.density);
					} else {
						cc.setText(counts[1]);
					}
				}
				if (!counts[2].equals("0")) {//게시판
					TextView cc = ((TextView) findViewById(R.id.mnu_i_5_cunt));
					cc.setVisibility(View.VISIBLE);
					if (counts[2].length() == 4) {
						cc.setText(counts[2]);
						cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (metrics.widthPixels / 40) / metrics.density);
					} else if (counts[2].length() >= 5) {
						cc.setText("9999+");
						cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (metrics.widthPixels / 50) / metrics.density);
					} else {
						cc.setText(counts[2]);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Events with two or more pointers return false before reaching any view, so only
	 * single-finger input is handled.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {// 멀티터치 무시
		if (ev.getPointerCount() > 1) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reloads counts whenever a broadcast with action xPKG + ".xCount" arrives while the menu is
	 * resumed.
	 */
	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			xCount();
		}
	};


	/**
	 * Sizes come from the screen width in pixels, and text sizes are converted to dip by dividing
	 * by density. At 1080 px wide with density 3, tiles are 1080/3.6 = 300 px square. Badges are
	 * 72 px wide and 72 - 7 = 65 px tall, with 36 px text, which is 12 dip.
	 */
	private void xView() {//화면구성들
		prefs = new C_shardPrep(this, "xL");

		int mIcon = (int) (metrics.widthPixels / 3.6);
		int mCount = metrics.widthPixels / 15;//카운트 갯수 부분
		int mC = metrics.widthPixels / 30;//카운트 text 부분

		ImageView but = (ImageView) findViewById(R.id.mnu_i_1);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		TextView cc = ((TextView) findViewById(R.id.mnu_i_1_cunt));
		cc.getLayoutParams().width = mCount;
		cc.getLayoutParams().height = mCount - (mCount / 10);
		cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mC / metrics.density);//글자크기유니트

		TextView tt = (TextView) findViewById(R.id.mnu_tit);
		tt.setText(prefs.xGetStr("xCn"));
		// Titles longer than 17 characters lose 2 dip: at 1080 px and density 3, 54/3 = 18 dip
		// drops to 16.
		tt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(metrics.widthPixels / 20) / metrics.density - (
						prefs.xGetStr("xCn").length() > 17 ? 2 : 0));


		RelativeLayout ll = (RelativeLayout) findViewById(R.id.mnu_lay_tit);
		ll.getLayoutParams().height = metrics.widthPixels / 9;


		mCount = metrics.widthPixels / 15;
		ImageView im = (ImageView) findViewById(R.id.mnu_home);
		im.getLayoutParams().width = mCount;
		im.getLayoutParams().height = mCount;
		im = (ImageView) findViewById(R.id.mnu_pc);
		im.getLayoutParams().width = mCount;
		im.getLayoutParams().height = mCount;
		FrameLayout f = (FrameLayout) findViewById(R.id.mnu_fr_home);
		f.setOnClickListener(this);
		f.getLayoutParams().width = metrics.widthPixels / 11;

		f = (FrameLayout) findViewById(R.id.mnu_fr_pc);
		f.setOnClickListener(this);
		f.getLayoutParams().width = metrics.widthPixels / 11;


		tt = (TextView) findViewById(R.id.mnu_mn);
		tt.setText("안녕하세요? " + prefs.xGetStr("xMn") + "님!");
		tt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (metrics.widthPixels / 26) / metrics.density);//글자크기유니트

		im = (ImageView) findViewById(R.id.mnu_alarm);
		im.getLayoutParams().width = metrics.widthPixels / 16;
		im.getLayoutParams().height = metrics.widthPixels / 16;
		im.setOnClickListener(this);


		// Logo height is one tenth of its width, 540 by 54 px on a 1080-pixel screen, inside a row
		// one tenth of the screen width high.
		im = (ImageView) findViewById(R.id.mnu_logo);
		im.getLayoutParams().width = metrics.widthPixels / 2;
		im.getLayoutParams().height = (metrics.widthPixels / 2) / 10;
		ll = (RelativeLayout) findViewById(R.id.mnu_logo_lay);
		ll.getLayoutParams().height = metrics.widthPixels / 10;

		but = (ImageView) findViewById(R.id.mnu_i_2);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		but = (ImageView) findViewById(R.id.mnu_i_3);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		cc = ((TextView) findViewById(R.id.mnu_i_3_cunt));
		cc.getLayoutParams().width = mCount;
		cc.getLayoutParams().height = mCount - (mCount / 10);
		cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mC / metrics.density);//글자크기유니트


		but = (ImageView) findViewById(R.id.mnu_i_4);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		but = (ImageView) findViewById(R.id.mnu_i_5);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		cc = ((TextView) findViewById(R.id.mnu_i_5_cunt));
		cc.getLayoutParams().width = mCount;
		cc.getLayoutParams().height = mCount - (mCount / 10);
		cc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mC / metrics.density);//글자크기유니트

		but = (ImageView) findViewById(R.id.mnu_i_6);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		but = (ImageView) findViewById(R.id.mnu_i_7);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		but = (ImageView) findViewById(R.id.mnu_i_8);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;

		but = (ImageView) findViewById(R.id.mnu_i_9);
		but.setOnClickListener(this);
		but.getLayoutParams().width = mIcon;
		but.getLayoutParams().height = mIcon;
	}

	/**
	 * The first Back press sets backPressed and schedules its reset one second later. A second
	 * press inside that window falls through to the default handling. The first press and every
	 * other key return false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//나가기 눌렀을경우
			try {
				if (!backPressed) {
					backPressed = true;
					exitHandler.sendEmptyMessageDelayed(0, 1000);
					Toast.makeText(this, "한번 더 누르시면 종료 됩니다.", Toast.LENGTH_SHORT).show();
				} else {
					return super.onKeyDown(keyCode, event);
				}
			} catch (Exception e) {
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	/**
	 * Shared by onKeyDown and exitHandler, which both run on the main thread where the handler was
	 * created.
	 */
	private Boolean backPressed = false;
	private Handler exitHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					A_mnu.this.backPressed = false;
					break;
			}
		}
	};

	/// 위험권한 체크
	public void xPer() {
		// Runtime permission checks exist only from API 23.
		if (Build.VERSION.SDK_INT < 23) return;

		// 사용자가 권한을 허용했는지 체크한다.
		// 쓰기 권한 체크
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
			// 읽기 권한 체크
			checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
			// 카메라 권한 체크
			checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
			// 전화 권한 체크
			checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
			// 와이파이 권한 체크
			checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			// 권한이 모두 있으면 아무것도 하지 않는다.
		} else {
			// 권한이 없다면 권한 체크 요청을 한다.
			requestPermissions(
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE, // 쓰기권한
							Manifest.permission.READ_EXTERNAL_STORAGE, // 읽기권한
							Manifest.permission.CAMERA,   // 카메라권한
							Manifest.permission.CALL_PHONE,     // 전화권한
							Manifest.permission.ACCESS_WIFI_STATE     // 와이파이권한
					}, 1);
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
													 @NonNull int[] grantResults) {
	}

}
