/*
 * Acts as the entry screen: it warns when there is no network, then reads shared preferences "xL"
 * to choose the next step. If the "VER" flag is set it clears the flag and offers to open the
 * app's market page; declining reruns onCreate, which now takes the normal path. The normal path
 * clears the preferences once for version codes 520200 and above, registers the alarm, and either
 * calls C_login or forwards to the login screen after 500 ms. xA exposes the running instance to
 * other classes.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import custom.C_NtSt;
import custom.C_handler;
import custom.C_login;
import custom.C_shardPrep;

import kr.co.zalritia.AlarmStart;
import kr.co.zalritia.R;

import xConfig.Config;

public class A_indx extends Activity {

    /**
     * Static handle to the current instance, assigned in onCreate.
     */
    public static Activity xA = null;

    private C_shardPrep prefs = null;
    private Config config = new Config();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_indx);

        // Execution continues past the warning, so the rest of onCreate still runs without a
        // network.
        if (!new C_NtSt(A_indx.this).xIsNet()) {
            Toast.makeText(
                    A_indx.this,
                    "통신 상태가 좋지 않습니다.\n잠시 후 다시 이용해 주세요.",
                    Toast.LENGTH_LONG).show();
            new C_handler(A_indx.this).xHandler(3000);
        }

        xA = A_indx.this;

        // Same preference store name the login screen uses, so both read the same "xS" login
        // state.
        prefs = new C_shardPrep(A_indx.this, "xL");

        if (prefs.xGetBool("VER")) {
            // Cleared before showing the prompt so it appears once per time the flag is set.
            prefs.xPut("VER", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    A_indx.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("새로운 버전이 있습니다. 업데이트 페이지로 이동하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    Uri i = Uri
                                            .parse("market://details?id="
                                                    + config.xPKG);
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            i));

                                }
                            })
                    .setNegativeButton("취소",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // VER is already false, so this rerun skips the prompt and
                                    // goes on to the login steps.
                                    onCreate(null);
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            try {
                PackageManager pm = getPackageManager();

                // Clear the stored preferences once for version 520200 and above
                if (pm.getPackageInfo(config.xPKG,
                        PackageManager.GET_META_DATA).versionCode >= 520200) {
                    if (!prefs.xGetBool("Gcm2Fcm")) {
                        prefs.xADel();
                        prefs.xPut("Gcm2Fcm", true);
                    }

                }

            } catch (Exception e) {

            }

            new AlarmStart(this).registerAlarm();

            if (prefs.xGetBool("xS")) {

                // A stored "xS" leads to C_login with "?0", while the login form uses "?1".
                new C_login(A_indx.this).xLo("?0");

            } else {
                // No stored "xS": the login screen opens after a 500 ms delay.
                new C_handler(A_indx.this).xHandler(A_indx.this, A_logn.class,
                        500);
                Toast.makeText(this, "로그인 후 이용해주세요.", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Checks device and manifest support for GCM and registers when no registration ID is stored;
     * any exception shows a not-supported toast.
     */
    private void registerGcm() {
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);
            if (regId.equals("") || regId == null) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }

        } catch (Exception e) {
            Toast.makeText(this, "푸쉬 알림이 지원되지 않는 디바이스입니다.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 for both animations makes the screen appear without a transition.
        overridePendingTransition(0, 0);
    }
}
