package custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import activity.A_indx;
import activity.A_logn;
import activity.A_mnu;
import activity.A_siteP;

import dialog.D_d1;

/** 서버 페이지의 스크립트가 "xA" 로 부르는 자바스크립트 브리지 */
public class C_script {

	private Activity activity = null;
	private C_shardPrep prefs = null;

	public C_script(Activity activity) {
		this.activity = activity;
		this.prefs = new C_shardPrep(activity, "xL");
	}

	// 로그인 페이지에 저장된 업체코드, 아이디, 암호화된 비밀번호를 탭으로 이어 넘긴다.
	@JavascriptInterface
	public String xInf() {
		return prefs.xGetStr("xC") + "\t" + prefs.xGetStr("xI") + "\t" + prefs.xGetStr("xP");
	}

	// 로그인 성공: 서버 주소, 회사명, 이름을 저장하고 메뉴를 연다.
	@JavascriptInterface
	public void xOk(String sv, String cn, String mn) {
		prefs.xPut("xSv", sv);
		prefs.xPut("xCn", cn);
		prefs.xPut("xMn", mn);
		prefs.xPut("xS", true);

		Intent intent = new Intent(activity, A_mnu.class);
		Bundle bd = activity.getIntent().getExtras();
		if (bd != null && bd.getString("U") != null) {
			intent.putExtra("U", bd.getString("U")).putExtra("T", bd.getString("T"));
		}
		activity.startActivity(intent);
		xEnd();
		if (A_indx.xA != null) {
			A_indx.xA.finish();
		}
	}

	// 로그인 실패: 메시지를 들고 로그인 화면으로 간다.
	@JavascriptInterface
	public void xNo(String msg) {
		prefs.xPut("xS", false);
		activity.startActivity(new Intent(activity, A_logn.class).putExtra("S", msg));
		xEnd();
	}

	// $mP() 의 응답: PC 화면에서 열 페이지 값
	@JavascriptInterface
	public void xPc(String u) {
		A_siteP.u_pc = u;
	}

	// PC 화면에서 주소를 연다.
	@JavascriptInterface
	public void xJ2P(final String url) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				A_siteP.xJ2P(url);
			}
		});
	}

	// mB() 에서 더 돌아갈 페이지가 없을 때 화면을 닫는다.
	@JavascriptInterface
	public void xEx() {
		activity.finish();
	}

	private void xEnd() {
		if (D_d1.xD != null && D_d1.xD.isShowing()) {
			D_d1.xD.dismiss();
		}
		D_d1.xD = null;
		activity.finish();
	}
}
