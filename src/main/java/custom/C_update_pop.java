/*
 * Fetches the newest version code from the server saved under "xSv" and compares it with the
 * installed versionCode. A newer server code offers the store page, otherwise a toast confirms the
 * version is current. Any failure along the way ends in the one failure toast.
 */
package custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** 환경설정의 버전 확인: 서버의 최신 버전 코드와 설치된 버전 코드를 비교한다. */
public class C_update_pop {

	private Activity activity = null;

	public C_update_pop(Activity activity) {
		this.activity = activity;
	}

	public void xCv() {
		try {
			C_shardPrep s = new C_shardPrep(activity, "xL");
			// The reply is trimmed and then parsed, so "520300\n" gives 520300. A non-numeric
			// reply throws NumberFormatException into the catch below.
			int ver = Integer.parseInt(new C_getSvr(3, null, s.xGetStr("xSv") + "/M/mD.aspx").xStart().trim());
			int now = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			// Only a strictly larger server code prompts; equal codes count as current.
			if (now < ver) {
				new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
						.setMessage("새로운 버전이 있습니다. 업데이트 페이지로 이동하시겠습니까?")
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + activity.getPackageName())));
							}
						})
						.setNegativeButton("취소", null)
						.create().show();
			} else {
				Toast.makeText(activity, "최신 버전을 사용 중입니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(activity, "버전 정보를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
