package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import custom.C_shardPrep;
import custom.C_update_pop;

import java.io.File;

import kr.co.zalritia.R;

@SuppressWarnings("deprecation")
public class A_setting extends Activity implements View.OnClickListener {
	public static Activity xA; // 현재 액티비티 싱글톤
	private C_shardPrep stPrefs = null; // 설정 프리퍼런스
	private C_shardPrep loginPrefs = null; // 로그인 프리퍼런스
	private CheckBox autoCk = null; // 자동로그인체크
	private CheckBox alarmUpdateBox = null; // 푸시수신포함 체크박스
	private CheckBox alarmSoundBox = null; // 푸시수신소리 체크박스
	private CheckBox alarmBadgeBox = null; // 푸시수신뱃지 체크박스
	private CheckBox alarmPopupBox = null; // 푸시수신팝업 체크박스
	private TextView alarmUpdateLabel = null; // 알람 텍스트뷰

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_setting);

		xA = this;
		stPrefs = new C_shardPrep(this, "St");
		loginPrefs = new C_shardPrep(this, "xL");

		/** Click리스너 설정 */
		findViewById(R.id.st_tv_log).setOnClickListener(this);
		findViewById(R.id.st_tv_log2).setOnClickListener(this);
		findViewById(R.id.st_al_0).setOnClickListener(this);
		findViewById(R.id.st_al_1).setOnClickListener(this);
		findViewById(R.id.st_al_2).setOnClickListener(this);
		findViewById(R.id.st_al_3).setOnClickListener(this);
		findViewById(R.id.st_inf_1).setOnClickListener(this);
		findViewById(R.id.st_ver).setOnClickListener(this);

		xView();

		/** 자동로그인 체크박스 설정 */
		autoCk = (CheckBox) findViewById(R.id.st_ck_aut);
		autoCk.setChecked(loginPrefs.xGetBool("lg_auto"));
		autoCk.setOnClickListener(this);

		/** 푸시알람 관리 체크박스 설정 */
		alarmUpdateBox = (CheckBox) findViewById(R.id.st_al_ck0);
		alarmUpdateBox.setChecked(loginPrefs.xGetBoolT("al_u"));
		alarmUpdateBox.setOnClickListener(this);

		/** 푸시알람 소리 체크박스 설정 */
		alarmSoundBox = (CheckBox) findViewById(R.id.st_al_ck1);
		alarmSoundBox.setChecked(stPrefs.xGetBoolT("al_s"));
		alarmSoundBox.setOnClickListener(this);

		/** 푸시알람 배지 체크박스 설정 */
		alarmBadgeBox = (CheckBox) findViewById(R.id.st_al_ck2);
		alarmBadgeBox.setChecked(stPrefs.xGetBoolT("al_b"));
		alarmBadgeBox.setOnClickListener(this);

		/** 푸시알람 팝업 체크박스 설정 */
		alarmPopupBox = (CheckBox) findViewById(R.id.st_al_ck3);
		alarmPopupBox.setChecked(stPrefs.xGetBoolT("al_p"));
		alarmPopupBox.setOnClickListener(this);
	}

	/** 클릭 이벤트 분기 처리 *********************************************/
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.st_tv_log2: // 자동로그인여부
		case R.id.st_ck_aut: // 설정 -> 자동로그인 체크박스 이벤트
			if (loginPrefs.xGetBool("lg_auto")) { // 이미 체크가 되어 있을 경우
				loginPrefs.xPut("lg_auto", false); // 프리퍼런스값 설정
				autoCk.setChecked(false); // 체크값 설정 (체크 해제)
			} else { // 체크가 안되어 있을 경우
				loginPrefs.xPut("lg_auto", true); // 프리퍼런스값 설정
				autoCk.setChecked(true); // 체크값 설정 (체크)
			}
			break;

		case R.id.st_al_0: // 설정 -> 푸시알람수신 텍스트뷰 클릭시 체크버튼도 클릭이벤트 발생
		case R.id.st_al_ck0: // 설정 -> 푸시알람수신 체크박스 설정
			alarmUpdateLabel = (TextView) findViewById(R.id.st_al_1_l);

			if (loginPrefs.xGetBool("al_u")) { // 이미 체크가 되어있을 경우
				loginPrefs.xPut("al_u", false); // 프리퍼런스 설정
				alarmUpdateBox.setChecked(false); // 체크 해제
				((RelativeLayout) (findViewById(R.id.st_al_1_lay)))
						.setVisibility(View.GONE); // 알람라인 숨김
				((RelativeLayout) (findViewById(R.id.st_al_2_lay)))
						.setVisibility(View.GONE); // 알람라인 숨김
				((RelativeLayout) (findViewById(R.id.st_al_3_lay)))
						.setVisibility(View.GONE); // 알람라인 숨김
				alarmUpdateLabel.setVisibility(View.GONE);
			} else { // 체크가 안되어 있을 경우
				loginPrefs.xPut("al_u", true); // 프리퍼런스 설정
				alarmUpdateBox.setChecked(true); // 체크
				((RelativeLayout) (findViewById(R.id.st_al_1_lay)))
						.setVisibility(View.VISIBLE); // 알람라인 표시
				((RelativeLayout) (findViewById(R.id.st_al_2_lay)))
						.setVisibility(View.VISIBLE); // 알람라인 표시
				((RelativeLayout) (findViewById(R.id.st_al_3_lay)))
						.setVisibility(View.VISIBLE); // 알람라인 표시
				alarmUpdateLabel.setVisibility(View.VISIBLE);

			}

			break;

		case R.id.st_al_1: // 설정 -> 알람수신(소리) 텍스트뷰 클릭시 체크박스 이벤트 발생
		case R.id.st_al_ck1: // 설정 -> 알람수신(소리) 체크박스 이벤트
			if (stPrefs.xGetBoolT("al_s")) { // 이미 체크가 되어있을 경우
				stPrefs.xPut("al_s", false); // 프리퍼런스 설정
				alarmSoundBox.setChecked(false); // 체크 해제
			} else {
				stPrefs.xPut("al_s", true);
				alarmSoundBox.setChecked(true);
			}
			break;

		case R.id.st_al_2: // 설정 -> 알람수신(배지) 텍스트뷰 클릭시 체크박스 이벤트 발생
		case R.id.st_al_ck2: // 설정 -> 알람수신(배지) 체크박스 이벤트
			if (stPrefs.xGetBoolT("al_b")) {
				stPrefs.xPut("al_b", false);
				alarmBadgeBox.setChecked(false);
			} else {
				stPrefs.xPut("al_b", true);
				alarmBadgeBox.setChecked(true);
			}

			break;

		case R.id.st_al_3: // 설정 -> 알람수신(팝업) 텍스트뷰 클릭시 체크박스 이벤트 발생
		case R.id.st_al_ck3: // 설정 -> 알람수신(팝업) 체크박스 이벤트
			if (stPrefs.xGetBoolT("al_p")) {
				stPrefs.xPut("al_p", false);
				alarmPopupBox.setChecked(false);
			} else {
				stPrefs.xPut("al_p", true);
				alarmPopupBox.setChecked(true);
			}
			break;

		case R.id.st_tv_log: // 설정 -> 로그인(로그아웃) 클릭 이벤트
			startActivity(new Intent(A_setting.this, A_logn.class));

			break;

		case R.id.st_fr_home: // 타이틀 -> 홈 클릭 이벤트
			startActivity(new Intent(this, A_mnu.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();

			break;

		case R.id.st_fr_pc: // 타이틀 -> PC화면
			startActivity(new Intent(A_setting.this, A_siteP.class));

			break;

		case R.id.st_inf_1: // 설정 -> 캐시삭제
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT); // 캐시
																			// 삭제
																			// 팝업
																			// 창
			builder.setMessage("캐시를 삭제하시겠습니까?")
					.setCancelable(false) // 버튼으로만 종료
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// A_site의 webView가 존재한다면 캐시 삭제
									if (A_site.wv != null) {
										A_site.wv.clearCache(true);
										A_site.wv.clearHistory();
										A_site.wv.clearFormData();
									}
									// A_siteP의 webView가 존재한다면 캐시 삭제
									if (A_siteP.wv != null) {
										A_siteP.wv.clearCache(true);
										A_siteP.wv.clearHistory();
										A_siteP.wv.clearFormData();
									}

									clearAppCache(null);

									Toast.makeText(A_setting.this,
											"캐시가 삭제되었습니다.",
											Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();

			break;

		case R.id.st_ver: // 설정 -> 버젼체크
			C_update_pop updateInfo = new C_update_pop(this);
			updateInfo.xCv();

			break;
		}
	}

	// 멀티터치 겹침 방지
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	// Anim 제거
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	// 캐시 재귀호출을 이용한 삭제
	private void clearAppCache(File dir) {
		if (dir == null) {
			dir = getCacheDir();
		}
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		try {
			for (int i = 0; i < files.length; i++) {
				Log.e("TAG", "삭제?" + i);
				if (files[i].isDirectory()) {
					clearAppCache(files[i]);
				} else {
					files[i].delete();
				}
			}

		} catch (Exception e) {
		}
	}

	private void xView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics); // 디스플레이 설정값
																	// 얻기
		((RelativeLayout) (findViewById(R.id.st_lay_tit))).getLayoutParams().height = metrics.widthPixels / 9;

		((TextView) (findViewById(R.id.st_t))).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, metrics.widthPixels / 20
						/ metrics.density);

		FrameLayout fr;
		fr = (FrameLayout) (findViewById(R.id.st_fr_home));
		fr.getLayoutParams().width = metrics.widthPixels / 11;
		fr.setOnClickListener(this);

		fr = (FrameLayout) (findViewById(R.id.st_fr_pc));
		fr.getLayoutParams().width = metrics.widthPixels / 11;
		fr.setOnClickListener(this);

		int wid = metrics.widthPixels / 15;
		ImageView iv;
		iv = (ImageView) (findViewById(R.id.st_home));
		iv.getLayoutParams().width = wid;
		iv.getLayoutParams().height = wid;

		iv = (ImageView) (findViewById(R.id.st_pc));
		iv.getLayoutParams().width = wid;
		iv.getLayoutParams().height = wid;

		alarmUpdateLabel = (TextView) findViewById(R.id.st_al_1_l);

		if (loginPrefs.xGetBool("al_u")) {
			((RelativeLayout) (findViewById(R.id.st_al_1_lay)))
					.setVisibility(View.VISIBLE); // 알람라인 표시
			((RelativeLayout) (findViewById(R.id.st_al_2_lay)))
					.setVisibility(View.VISIBLE); // 알람라인 표시
			((RelativeLayout) (findViewById(R.id.st_al_3_lay)))
					.setVisibility(View.VISIBLE); // 알람라인 표시

			alarmUpdateLabel.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) (findViewById(R.id.st_al_1_lay)))
					.setVisibility(View.GONE); // 알람라인 숨김
			((RelativeLayout) (findViewById(R.id.st_al_2_lay)))
					.setVisibility(View.GONE); // 알람라인 숨김
			((RelativeLayout) (findViewById(R.id.st_al_3_lay)))
					.setVisibility(View.GONE); // 알람라인 숨김
			alarmUpdateLabel.setVisibility(View.GONE);

		}

	}
}
