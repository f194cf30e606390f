/*
 * Schedules one daily repeating broadcast to AlarmRecever that wakes the device, and schedules
 * nothing when a matching pending broadcast already exists.
 */
package kr.co.zalritia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class AlarmStart{
    AlarmManager am;
    PendingIntent pi;
    Context context = null;

    public AlarmStart(Context context) {
        this.context = context;
    }

    public void registerAlarm() {
        //시간 생성
        GregorianCalendar calendar = new GregorianCalendar();
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmRecever.class);
        // FLAG_NO_CREATE returns null when no broadcast with this intent and request code 0 is
        // pending, so a second call finds the first alarm and leaves it alone.
        pi= PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if(pi == null){
            Log.e("TAG", "알람 실행");

            int count = 1;
            // Before 2 AM the first run is today, otherwise it is tomorrow: at 1:40 count is 0,
            // and at 14:10 it is 1.
            if(calendar.get(Calendar.AM_PM) == GregorianCalendar.AM && calendar.get(GregorianCalendar.HOUR) < 2) count = 0;

            Log.e("TAG", "알람 실행" + count);
            pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The default calendar is lenient, so a date past the month's end rolls over, such as
            // January 31 plus one giving February 1. The set call keeps the current seconds and
            // milliseconds.
            Calendar now = Calendar.getInstance();
            // The first run is at 2:00 plus 0–49 random minutes. It then repeats once a day.
            now.set(calendar.get(GregorianCalendar.YEAR),calendar.get(GregorianCalendar.MONTH), calendar.get(GregorianCalendar.DATE) + count, 2, new Random().nextInt(50));
            am.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

        }else{
            Log.e("TAG", "알람 실행중");
        }


    }

}
