package custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class C_handler {

	private Activity activity = null;

	public C_handler(Activity activity) {
		this.activity = activity;
	}
	/**
	 * xHandler 메소드 - 지정한 시간(ms)만큼 기다린 후 addr 액티비티를 시작하고
	 * 현재 액티비티를 종료한다.
	 */
	public void xHandler(final Context context, final Class<?> addr, int time) {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(new Intent(context, addr));
				activity.finish();
			}
		}, time);
	}

	// 지정한 시간(ms) 후 앱 프로세스를 종료한다.
	public void xHandler(int time) {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, time);
	}
}
