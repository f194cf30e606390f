/*
 * Activity shown over the lock screen that also turns the screen on, showing the title and message
 * extras from its starting intent. The confirm button opens A_site with the same "U" page and "T"
 * title. Either button then closes this screen.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import activity.A_site;

import kr.co.zalritia.R;

/** 화면이 꺼져 있을 때 푸시가 여는 알림 창 (잠금 화면 위). "T" 제목, "M" 내용, "U" 페이지 */
public class D_d2 extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These window flags let the screen appear above the keyguard and wake the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.d_d2);

		((TextView) findViewById(R.id.d2_t)).setText(getIntent().getStringExtra("T"));
		((TextView) findViewById(R.id.d2_m)).setText(getIntent().getStringExtra("M"));
		findViewById(R.id.d2_ok).setOnClickListener(this);
		findViewById(R.id.d2_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view, d2_no included, only closes the screen.
		if (v.getId() == R.id.d2_ok) {
			startActivity(new Intent(this, A_site.class).putExtra("U", getIntent().getStringExtra("U"))
					.putExtra("T", getIntent().getStringExtra("T")));
		}
		finish();
	}
}
