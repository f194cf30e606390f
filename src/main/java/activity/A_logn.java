/*
 * Serves as both the login and the logout screen, chosen by the "xS" flag in preferences "xL".
 * When logged in, xView shows the stored ID and the button asks the server to end the session,
 * then clears the preferences and closes the menu and settings screens through their static xA
 * handles. When logged out, it shows company code, ID and password fields; the button validates
 * them, stores them with the password encoded by xPwCode, and hands off to C_login with "?1".
 * Leaving the screen while logged out ends the process.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import custom.C_NtSt;
import custom.C_getSvr;
import custom.C_login;
import custom.C_shardPrep;

import dialog.D_d1;

import kr.co.zalritia.R;

public class A_logn extends Activity implements OnClickListener {

    C_shardPrep prefs = null;
    /**
     * Filled only in xView's logged-out branch; onClick reads them only in that same branch.
     */
    EditText[] et = {null, null, null};
    /**
     * Progress dialog shown during login, kept so a later onCreate can dismiss it.
     */
    D_d1 xDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);

        prefs = new C_shardPrep(A_logn.this, "xL");

        try {
            // onCreate(null) runs again on this same instance after logout, so a dialog from an
            // earlier attempt may still be showing.
            if (xDialog != null && xDialog.isShowing()) {
                xDialog.dismiss();
                xDialog = null;
            }
        } catch (Exception e) {
        }

        // A caller can pass a message under "S", shown as a centred long toast.
        if (getIntent().getExtras() != null) {
            String message = getIntent().getExtras().getString("S");

            Toast toast = Toast.makeText(A_logn.this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        xView();
    }

    @Override
    public void onClick(View v) {

        // Checked first, so with no network neither logout nor login is attempted.
        if (!new C_NtSt(A_logn.this).xIsNet()) {
            Toast.makeText(A_logn.this, "네트워크 연결이 원활하지 않습니다.",
                    Toast.LENGTH_SHORT).show();
            return;
        }


        if (prefs.xGetBool("xS")) {

            try {

                // Request URL is the stored server base "xSv" plus "/M/mD.aspx".
                C_getSvr c = new C_getSvr(2, "", prefs.xGetStr("xSv")
                        + "/M/mD.aspx");

                Log.e("TAG",
                        "로그아웃 들어옴 > "
                                + c.xStart().getBytes()[0]
                );

                // A first byte of 1 counts as a successful logout; any other value is only logged
                // and the session stays.
                if (c.xStart().getBytes()[0] == 1) {

                    prefs.xADel();
                    // Closing these screens through their static handles keeps no logged-in screen
                    // behind this one.
                    if (A_mnu.xA != null) {
                        A_mnu.xA.finish();
                    }
                    if (A_setting.xA != null) {
                        A_setting.xA.finish();
                    }

                    Toast.makeText(A_logn.this, "로그아웃이 완료 되었습니다.",
                            Toast.LENGTH_SHORT).show();
                    // Redraws the screen after the preferences were cleared, so xView picks the
                    // login form when "xS" no longer reads true.
                    onCreate(null);
                } else {
                    Log.e("TAG", "st : 펄스");
                }

            } catch (Exception e) {
                // If the request fails, the session is still ended locally with the same steps as
                // a success.
                prefs.xADel();
                if (A_mnu.xA != null) {
                    A_mnu.xA.finish();
                }
                if (A_setting.xA != null) {
                    A_setting.xA.finish();
                }
                Toast.makeText(A_logn.this, "로그아웃이 완료 되었습니다.", Toast.LENGTH_SHORT)
                        .show();
                onCreate(null);
            }

        } else {

            // The company code is checked before ID and password, so only one message shows per
            // press; whitespace-only input counts as empty.
            if (et[0].getText().toString().trim().length() <= 0) {
                Toast.makeText(A_logn.this, "업체코드를 입력해주세요.",
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (et[1].getText().toString().trim().length() <= 0
                    || et[2].getText().toString().trim().length() <= 0) {
                Toast.makeText(A_logn.this, "아이디 또는 비밀번호를 입력해주세요.",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            CheckBox ck = (CheckBox) findViewById(R.id.lg_ck_aut);

            // The dialog is shown before the login call starts and is dismissed by a later
            // onCreate.
            xDialog = new D_d1(A_logn.this);
            xDialog.show();

            prefs.xPut("xC", et[0].getText().toString().trim());
            prefs.xPut("xI", et[1].getText().toString().trim());
            // The password is stored encoded and untrimmed, unlike the code and ID, which are
            // trimmed.
            prefs.xPut("xP", xPwCode(et[2].getText().toString()));

            // Auto-login choice saved so xView can restore the checkbox next time.
            prefs.xPut("lg_auto", ck.isChecked());
            prefs.xPut("al_u", true);

            new C_login(A_logn.this).xLo("?1");
        }

    }

    @Override
    protected void onPause() {

        // While not logged in, leaving this screen ends the whole process; the check runs before
        // super.onPause().
        if (!prefs.xGetBool("xS")) {
            System.exit(0);
        }

        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Touches with two or more fingers are dropped before reaching any view.
        if (ev.getPointerCount() > 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    private void xView() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ((RelativeLayout) findViewById(R.id.lg_lay_tit))
                .getLayoutParams().height = dm.widthPixels / 9;
        ((TextView) findViewById(R.id.lg_toptv)).setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, (dm.widthPixels / 30 / dm.density));

        TextView button = (TextView) findViewById(R.id.lg_b1);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (dm.widthPixels
                / 20 / dm.density));
        // On a 1080 px screen the button is 981 px wide (981.8 cast) and 122 px high.
        button.getLayoutParams().width = (int) (dm.widthPixels / 1.1);
        button.getLayoutParams().height = (int) ((dm.widthPixels / 1.1) / 8);
        button.setOnClickListener(this);

        // Logged in: show the stored ID, relabel the button and title, and hide every input.
        if (prefs.xGetBool("xS")) {

            TextView idText = (TextView) findViewById(R.id.lg_lay2_tv);
            idText.setText("아이디 : " + prefs.xGetStr("xI"));
            idText.setVisibility(View.VISIBLE);
            idText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (dm.widthPixels
                    / 20 / dm.density));

            ((TextView) findViewById(R.id.lg_t)).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP, (dm.widthPixels / 20 / dm.density));

            ((TextView) findViewById(R.id.lg_b1)).setText("로그아웃");

            ((TextView) findViewById(R.id.lg_toptv)).setText("로그인 정보");

            ((EditText) findViewById(R.id.lg_c)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.lg_i)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.lg_p)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.lg_lay_aut))
                    .setVisibility(View.GONE);

        } else {
            et[0] = (EditText) findViewById(R.id.lg_c);
            // Each field is width/1.2 by a ninth of that, e.g. 900 by 100 px on a 1080 px screen.
            et[0].getLayoutParams().width = (int) (dm.widthPixels / 1.2);
            et[0].getLayoutParams().height = (int) ((dm.widthPixels / 1.2) / 9);

            et[1] = (EditText) findViewById(R.id.lg_i);
            et[1].getLayoutParams().width = (int) (dm.widthPixels / 1.2);
            et[1].getLayoutParams().height = (int) ((dm.widthPixels / 1.2) / 9);

            et[2] = (EditText) findViewById(R.id.lg_p);
            et[2].getLayoutParams().width = (int) (dm.widthPixels / 1.2);
            et[2].getLayoutParams().height = (int) ((dm.widthPixels / 1.2) / 9);

            ((TextView) findViewById(R.id.lg_t)).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP, (dm.widthPixels / 20 / dm.density));

            ((TextView) findViewById(R.id.lg_lay2_tv)).setVisibility(View.GONE);

            CheckBox ck = (CheckBox) findViewById(R.id.lg_ck_aut);

            ck.setChecked(prefs.xGetBoolT("lg_auto"));

        }

    }

    // Encodes each password byte as two uppercase letters, with an offset alternating between +65 and -65
    private String xPwCode(String pw) {
        // getBytes uses the platform default charset, so a non-ASCII character can become several
        // bytes, each encoded on its own; the output is always twice the byte count.
        byte[] pBy = pw.getBytes();
        byte[] rtByte = new byte[pBy.length * 2];
        int h = 65;
        for (int i = 0; i < pBy.length; i++) {
            // Adding 256 keeps the sum non-negative before %, since bytes above 127 are negative
            // and h alternates sign; e.g. 'a' (97) at i=0: (97+0+65+256)%256=162, giving 66+10='L'
            // and 67+2='E'.
            int v = (pBy[i] + i + h + 256) % 256;
            rtByte[i * 2] = (byte) (66 + (v / 16));
            rtByte[i * 2 + 1] = (byte) (67 + (v % 16));
            // Flipping h after each byte makes even positions add 65 and odd positions subtract
            // 65.
            h = -h;
        }
        return new String(rtByte);
    }

}
