/*
 * Incoming-call screen that wakes the device over the lock screen and shows the caller number from
 * extra "N". A non-empty extra "P" is shown directly as the company line. Otherwise a worker
 * thread asks the server about the number and stores the tab-separated reply in fields. It then
 * posts message 0, so handler fills the views on the main thread and caches a match in the "Ring"
 * preferences. The button sends a headset-hook key event as an ordered broadcast.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import custom.C_getSvr;
import custom.C_shardPrep;

import kr.co.zalritia.R;

import xConfig.Config;

public class A_ring extends Activity implements View.OnClickListener{
    /**
     * Static handle to the current instance, set in onCreate.
     */
    public static Activity xA;
    /**
     * Written by the lookup thread just before it sends message 0, and read by handler only after
     * that message arrives.
     */
    private String [] fields=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, which would otherwise throw.
            // The flags let the screen appear over the keyguard and switch the display on.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);// 화면켜기

        setContentView(R.layout.a_ring);

        xA = this;
        ((TextView)findViewById(R.id.call_num)).setText(this.getIntent().getExtras().getString("N"));

        Log.e("TAG", "zz :"+ (this.getIntent().getExtras().getString("P").length()));
        if(this.getIntent().getExtras().getString("P").length()>0) {
            ((ProgressBar) findViewById(R.id.call_prog)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.call_com)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.call_com)).setText(this.getIntent().getExtras().getString("P"));
            ((TextView)findViewById(R.id.call_body)).setText("연락처에 등록된 번호입니다.");
        }else{
            // The server query runs off the main thread; views are touched only later, from
            // handler.
            new Thread() {
                public void run() {
                    C_getSvr s = new C_getSvr(9, getIntent().getExtras().getString("N"), new Config().xRSv + "/xMx/mD.aspx");
                    fields = s.xStart().split("\t");
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
        findViewById(R.id.bt).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                Toast.makeText(this, "dzz", Toast.LENGTH_SHORT).show();
                // A key-up KEYCODE_HEADSETHOOK event goes out as an ordered ACTION_MEDIA_BUTTON
                // broadcast. Only receivers holding CALL_PRIVILEGED get it, and the button label
                // then switches to the end-call text.
                Intent headsetHookIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                headsetHookIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(headsetHookIntent, "android.permission.CALL_PRIVILEGED");
                ((TextView)findViewById(R.id.bt)).setText("통화 종료");
                break;
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there and can
     * update views. The progress bar is hidden on both the match and the no-match paths.
     */
    private Handler handler= new Handler() {
        public void handleMessage(Message msg) {
            // More than two fields counts as a match. Fields 0 to 2 are stored in "Ring" as I, C
            // and N, with S set to true. The memo (field 3) may be missing.
            if(fields.length>2) {
                Log.e("TAG", "leg : " + fields.length + " " + fields[0] + " " + fields[1] + " " + fields[2]);
                C_shardPrep prefs = new C_shardPrep(A_ring.this, "Ring");
                prefs.xPut("I", fields[0]);
                prefs.xPut("C", fields[1]);
                prefs.xPut("N", fields[2]);
                prefs.xPut("S", true);

                ((TextView)findViewById(R.id.call_com)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.call_com)).setText(fields[1]);
                ((TextView)findViewById(R.id.call_name)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.call_name)).setText(fields[2]);
                String memo = fields.length>3 ? fields[3] : "";
                ((TextView)findViewById(R.id.call_body)).setText(memo);
                Log.e("TAG"," > "+memo);
            }else{
                ((TextView)findViewById(R.id.call_com)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.call_com)).setText("미등록 번호입니다.");
            }

            ((ProgressBar) findViewById(R.id.call_prog)).setVisibility(View.GONE);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0); // 엑티비티 전환시 애니메이션 제거
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
