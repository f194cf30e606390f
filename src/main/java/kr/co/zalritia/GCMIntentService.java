/*
 * Turns incoming push messages into notifications and alerts. onMessage takes the id before the
 * first tab of the "xid" extra and branches on its first character. '1' to '5' build a message, a
 * view address and a code, and they notify only when "al_u" and "xS" hold. 'A' clears the store
 * and ends the process when "xS" is set, and 'B' posts an update notice. After notifying, cases
 * '1' to '5' show a top toast with the screen on, or, if "al_p" allows, a dialog activity with it
 * off, and then broadcast a count event. xNotification builds each notification and its tap
 * target.
 */
package kr.co.zalritia;

import activity.A_indx;
import activity.A_site;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import custom.C_shardPrep;

import dialog.D_d2;

import xConfig.Config;

@SuppressWarnings("deprecation")
public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Holds the manager from the latest xNotification call, and stays null until one runs.
     */
    public static NotificationManager xNm;
    public static int num = 1;
    private C_shardPrep s = null;
    private Config config = new Config();

    @Override
    protected void onError(Context context, String errorId) {
        Log.e("TAG", "gcm error : " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // For example, "1abc\tx" gives id = "1abc", case '1', and url "/xMx/mView.aspx?i=1abc".
        String id = intent.getStringExtra("xid").split("\t")[0];
        s = new C_shardPrep(this, "xL");
        Log.e("TAG", "gcm옴");

        Boolean flag = false;
        int code = 0;
        String type = "";
        String url = "";
        String msg = "";

        // An "xid" without a tab gives the whole string as id, and an empty one makes charAt(0)
        // throw. Any other first character leaves flag false, so nothing is shown.
        switch (id.charAt(0)) {
            case '1':
                msg = "새로운 업무연락 서신이 있습니다.";
                type = "업무연락";
                url = "/xMx/mView.aspx?i=" + id;
                code = 1;
                flag = true;
                break;
            case '2':
                flag = true;
                msg = "수정된 업무연락 서신이 있습니다.";
                type = "업무연락";
                url = "/xMx/mView.aspx?i=" + id;
                // Case '2' reuses code 1, so an edited letter opens the same way as a new one.
                code = 1;
                break;
            case '3':
                msg = "새로운 업무연락 답글이 있습니다.";
                type = "업무연락";
                url = "/xMx/mView.aspx?i=" + id;
                code = 3;
                flag = true;
                break;
            case '4':
                msg = "새로운 전자결재 문서가 있습니다.";
                type = "전자결재";
                url = "/xMx/mView.aspx?i=" + id;
                code = 4;
                flag = true;
                break;
            case '5':
                flag = true;
                msg = "새로운 전자결재 답글이 있습니다.";
                type = "전자결재";
                url = "/xMx/mView.aspx?i=" + id;
                code = 5;
                break;
            case 'A':
                // The notice uses code 99, so tapping it opens A_indx.
                if(s.xGetBool("xS")){
                    s.xADel();
                    xNotification(context, "다른 디바이스에서 로그인 하였습니다.", null, 99);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
            case 'B':
                xNotification(context, "새로운 업데이트가  있습니다.", null, 100);
                break;
        }

        if (flag && s.xGetBoolT("al_u") && s.xGetBool("xS")) {
            xNotification(context, msg, url, code);
            // The switch to the "St" store must come after xNotification, which itself resets s to
            // "xL". As a result, "al_p" is read from "St".
            s = new C_shardPrep(context, "St");

            // With the screen on, the handler shows the custom toast. With it off, the dialog
            // starts in a new task, which a service context requires.
            if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                handler.sendEmptyMessage(0);
            } else {
                if(s.xGetBoolT("al_p"))
                    context.startActivity(new Intent(context, D_d2.class).putExtra("T", type).putExtra("M", msg).putExtra("U", url).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            sendBroadcast(new Intent(config.xPKG + ".xCount"));
        }

    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.e("TAG", "키를 등록합니다.\n");
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

    }

    private void xNotification(Context context, String msg, String url, int code){
        s = new C_shardPrep(this, "xL");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        xNm = notificationManager;
        // Channels exist only from Android O on, and repeating the creation with the same id on
        // each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel("프로젝트웨어", "프로젝트웨어", NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("프로젝트웨어");
            ch.setShowBadge(false);
            notificationManager.createNotificationChannel(ch);
        }

        Intent intent = null;

        // The tap target is A_site when "xS" reads true here, otherwise A_indx. Codes 99 and 100
        // replace it below.
        if (s.xGetBoolT("xS")) {
            intent = new Intent(context, A_site.class);
        } else {
            intent = new Intent(context, A_indx.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // Codes 1, 3, 4 and 5 reset to 0, so they all share request code 0, and
        // FLAG_CANCEL_CURRENT drops the earlier pending intent. For example, a reply followed by a
        // new approval leaves only the approval's extras. Codes 99 and 100 keep their own request
        // codes.
        switch (code) {
            case 1:
                intent.putExtra("U", url);
                intent.putExtra("T", "업무연락");
                code = 0;
                break;
            case 3:
                intent.putExtra("U", url);
                intent.putExtra("T", "업무연락");
                code = 0;
                break;
            case 4:
            case 5:
                intent.putExtra("U", url);
                intent.putExtra("T", "전자결재");
                code = 0;
                break;
            case 99:
                intent = new Intent(context, A_indx.class);
                break;
            case 100:
                Uri marketUri = Uri.parse("market://details?id=" + config.xPKG);
                intent = new Intent(Intent.ACTION_VIEW, marketUri);
                break;
        }


        PendingIntent pi = PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notif = new NotificationCompat.Builder(this, "프로젝트웨어")
                .setSmallIcon(R.drawable.logo)
                .setWhen(System.currentTimeMillis())
                .setTicker(msg)
                .setContentText(msg)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pi)
                .build();
        // Every notification uses id 1, so each new one replaces the one before it.
        notificationManager.notify(1, notif);
    }

    /**
     * A Handler made without a looper binds to the thread that creates the service, so the toast
     * is built there rather than on onMessage's worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context mContext = getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastView = inflater.inflate(R.layout.g_toast, null);
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);

            // The offset is the screen height divided by 6.5: a display 1920 pixels high gives
            // 295.
            toast.setGravity(Gravity.TOP, 0, (int) (metrics.heightPixels / 6.5));
            toast.setView(toastView);
            toast.show();
        }
    };
}
