package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import kr.co.zalritia.R;

/** 로그인이 진행되는 동안 띄우는 진행 대화상자. 로그인이 끝나면 C_script 가 xD 로 닫는다. */
public class D_d1 extends Dialog {

	public static D_d1 xD = null;

	public D_d1(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_d1);
		setCancelable(false);
		xD = this;
	}
}
