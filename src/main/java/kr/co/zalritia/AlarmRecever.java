/*
 * Runs a check when the alarm broadcast arrives: if a base address is stored under "xSv", it asks
 * the server whether the session still holds, then whether a newer app version exists, and records
 * that under "VER".
 */
package kr.co.zalritia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import custom.C_getSvr;
import custom.C_shardPrep;

import java.util.GregorianCalendar;

import xConfig.Config;

public class AlarmRecever extends BroadcastReceiver {
    Config config = new Config();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            GregorianCalendar calendar = new GregorianCalendar();
            C_shardPrep s = new C_shardPrep(context, "xL");
            Log.e("TAG", "알림 실행 시간 : " + String.valueOf(calendar.get(GregorianCalendar.MINUTE)) + " " + String.valueOf(calendar.get(GregorianCalendar.HOUR)));

            if (!"".equals(s.xGetStr("xSv"))) {
                // Only a first reply byte of 0x01 lets the check go on. Any other byte clears the
                // "xL" store and ends the process, and an empty reply throws into the catch below.
                if (new C_getSvr(1, null, s.xGetStr("xSv") + "/xMx/xOk.aspx").xStart().getBytes()[0] != (byte) 0x01) {
                    s.xADel();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }

                C_getSvr ver = new C_getSvr(3, null, s.xGetStr("xSv") + "/M/mD.aspx");

                PackageInfo i = context.getPackageManager().getPackageInfo(config.xPKG, PackageManager.GET_META_DATA);
                // For example, installed versionCode 12 against a reply of "13" sets "VER", while
                // a non-numeric reply throws and sets nothing.
                if (i.versionCode < Integer.parseInt(ver.xStart())) {
                    s.xPut("VER", true);
                }
            }
        } catch (Exception e) {

        }
    }


}
