/*
 * Turns incoming Firebase push messages into user alerts. onMessageReceived reads the xid data
 * entry and maps its first character to a notification text, a target page and a code. For work
 * types 1 to 5 it checks stored flags, calls xNotification, then shows a custom toast through the
 * handler when the screen is on, or opens the D_d2 dialog when it is off, and broadcasts a count
 * update. xNotification builds the tap target for a code and posts it under one fixed notification
 * id. Both methods reassign the shared prefs field, so which store it points at depends on which
 * method ran last.
 */
package kr.co.zalritia;

import activity.A_indx;
import activity.A_site;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import custom.C_shardPrep;

import dialog.D_d2;

import xConfig.Config;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private C_shardPrep prefs = null;
    private Config config = new Config();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so the
     * toast is shown there rather than on the thread running onMessageReceived, which only sends
     * an empty message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context ctx = getApplicationContext();
            Display dis;
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            dis = wm.getDefaultDisplay();
            dis.getMetrics(dm);
            Toast toast = Toast.makeText(ctx, null, Toast.LENGTH_SHORT);

            // Places the toast a sixth and a bit of the screen height below the top, e.g. 1920
            // pixels / 6.5 = 295.38, cast to 295.
            toast.setGravity(Gravity.TOP, 0, (int)(dm.heightPixels / 6.5) );
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The toast is made with null text, so the inflated g_toast layout supplies everything
            // it shows.
            toast.setView(inflater.inflate(R.layout.g_toast, null));
            toast.show();
        }
    };

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("TAG", "Fcm옴");

        prefs = new C_shardPrep(this, "xL");

        // Every message must carry an xid entry with at least one character, or this line or
        // charAt(0) throws. Only the text before the first tab is kept, e.g. "4123\tx" gives id
        // "4123" and kind '4'.
        String id = message.getData().get("xid").split("\t")[0];
        // the first character of the id selects the message type
        char kind = id.charAt(0);
        String msg = null;
        String url = null;
        String tit = null;

        // isGo marks the types that take the alert path below; noti is the code passed on to
        // xNotification.
        Boolean isGo = false;
        int noti = 0;
        switch (kind) {
            case '1':	{
                isGo = true;
                msg = "새로운 업무연락 서신이 있습니다.";
                noti = 1;
                url = "/xMx/mView.aspx?i=" + id;
                tit = "업무연락";
                break;
            }
            case '2':	{
                isGo = true;
                msg = "수정된 업무연락 서신이 있습니다.";
                // Type 2 reuses code 1, so it opens the same target with the same title extra as
                // type 1.
                noti = 1;
                url = "/xMx/mView.aspx?i=" + id;
                tit = "업무연락";
                break;
            }
            case '3':	{
                isGo = true;
                msg = "새로운 업무연락 답글이 있습니다.";
                noti = 3;
                url = "/xMx/mView.aspx?i=" + id;
                tit = "업무연락";
                break;
            }
            case '4':	{
                isGo = true;
                msg = "새로운 전자결재 문서가 있습니다.";
                noti = 4;
                url = "/xMx/mView.aspx?i=" + id;
                tit = "전자결재";
                break;
            }
            case '5':	{
                isGo = true;
                msg = "새로운 전자결재 답글이 있습니다.";
                noti = 5;
                url = "/xMx/mView.aspx?i=" + id;
                tit = "전자결재";
                break;
            }
            case 'A':	{
                // A session notice acts only while xS is set: stored state is deleted,
                // notification 99 is posted and then the process ends, so the post must come
                // before the kill.
                if(prefs.xGetBool("xS")) {
                    prefs.xADel();
                    xNotification(this, "다른 디바이스에서 로그인 하였습니다.", null, 99);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
            }
            case 'B':	{
                xNotification(this, "새로운 업데이트가  있습니다.", null, 100);
                break;
            }
        }

        if(isGo) {
            // Both al_u in the xL store and xS must be set, otherwise types 1 to 5 produce no
            // alert, toast, dialog or broadcast.
            if(prefs.xGetBoolT("al_u") ) {
                if (prefs.xGetBool("xS")) {
                    xNotification(this, msg, url, noti);
                    // Switched only after xNotification, which itself resets prefs to xL, so al_p
                    // below is read from the St store.
                    prefs = new C_shardPrep(this, "St");
                    PowerManager mPowerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
                    if (mPowerManager.isScreenOn()) {
                        handler.sendEmptyMessage(0);
                    } else {
                        if(prefs.xGetBoolT("al_p") ) {
                            // A service context has no activity task, so NEW_TASK is needed to
                            // start the dialog activity from here.
                            startActivity(new Intent(this, D_d2.class)
                                    .putExtra("T", tit)
                                    .putExtra("M", msg)
                                    .putExtra("U", url)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }

                    // Sent only after a type 1 to 5 alert, whether or not the toast or dialog was
                    // shown.
                    sendBroadcast(new Intent(config.xPKG + ".xCount"));
                }
            }
        }
    }

    /**
     * The code picks the target and is the request code. Types 1-5 reset it to 0, so they share
     * one PendingIntent that FLAG_CANCEL_CURRENT replaces each time.
     */
    private void xNotification(Context context, String message, String url, int code ) {

        prefs = new C_shardPrep(this, "xL");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Hands the manager to GCMIntentService through its static xNm field.
        GCMIntentService.xNm = notificationManager;
        // From Android O on, a notification must name a channel; this one uses the same id as the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("프로젝트웨어","업무알림", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("업무알림");
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = null;
        // The tap opens A_site when xS is set and A_indx otherwise; codes 99 and 100 replace this
        // intent below.
        if(prefs.xGetBoolT("xS") )	{
            intent = new Intent(context,A_site.class);
        }else {
            intent = new Intent(context,A_indx.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        switch( code )		{
            case 1:
            {
                intent.putExtra("U", url);
                intent.putExtra("T", "업무연락");
                code = 0;
                break;
            }
            case 3:
            {
                intent.putExtra("U", url);
                intent.putExtra("T", "업무연락");
                code = 0;
                break;
            }
            case 4:
            case 5:
            {
                intent.putExtra("U", url);
                intent.putExtra("T", "전자결재");
                code = 0;
                break;
            }
            // Code 99 always opens A_indx, whatever xS says, and keeps 99 as its request code.
            case 99:
            {
                intent= new Intent(context,A_indx.class);
                break;
            }
            case 100:
            {
                // Code 100 opens the store listing for this package and keeps 100 as its request
                // code.
                Uri uri = Uri.parse("market://details?id="+config.xPKG);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            }
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT );

        // The id is always 1, so each new notification replaces the one shown before it, whatever
        // its code.
        notificationManager.notify(1, new NotificationCompat.Builder(this, "프로젝트웨어")
                .setSmallIcon(R.drawable.logo)
                .setWhen(System.currentTimeMillis())
                .setTicker(message)
                .setContentText(message)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .build());
    }

    public static int num = 1;
    public static NotificationManager xNm;
}
