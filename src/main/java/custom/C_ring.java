/*
 * Reacts to phone state broadcasts. On ringing, it looks up the caller in contacts and starts
 * A_ring with the number as "N" and the contact name as "P", which is "" when no contact is found.
 * On any other state it finishes the A_ring instance held in A_ring.xA. On idle, if the "Ring"
 * preference "S" is set, it clears that flag and posts a memo reminder built from the preferences
 * "C" and "N".
 */
package custom;

import activity.A_ring;
import activity.A_site;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import kr.co.zalritia.R;

public class C_ring extends BroadcastReceiver {

	/**
	 * Static, so the last incoming number persists across receiver instances.
	 */
	private static String inc = "";

	/**
	 * Stays "" unless isContact finds a match, so the extra "P" is empty for unknown callers.
	 */
	private String displayName = "";

	C_shardPrep sharedPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		sharedPrefs = new C_shardPrep(context, "Ring");

		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// 전화가 오면 번호와 연락처 이름(없으면 "")을 들고 A_ring 을 띄운다.
			inc = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			isContact(context, inc);
			context.startActivity(new Intent(context, A_ring.class).putExtra("N", inc)
					.putExtra("P", displayName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			if (A_ring.xA != null) {
				A_ring.xA.finish();
			}
			// 서버 조회로 찾은 고객과의 통화가 끝나면 고객 메모 알림을 띄운다.
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && sharedPrefs.xGetBool("S")) {
				// Clearing "S" before posting means each flagged call produces only one reminder.
				sharedPrefs.xPut("S", false);
				xNotification(context, sharedPrefs.xGetStr("C") + " " + sharedPrefs.xGetStr("N")
						+ "님과의 통화 메모를 남겨주세요.", 2);
			}
		}
	}

	private void xNotification(Context context, String message, int id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context);

		Intent intent = new Intent(context, A_site.class);
		intent.putExtra("U", "/M/McusM.aspx");
		intent.putExtra("T", "고객관리 메모");
		// Tapping the notification opens A_site at "/M/McusM.aspx" with the title extra "T"; the
		// fixed request code and notification id 2 make each new reminder replace the previous
		// one.
		PendingIntent pend = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setContentTitle("샘플웍스");
		notification.setContentText(message);
		notification.setSmallIcon(R.drawable.logo);
		notification.setAutoCancel(true);
		notification.setContentIntent(pend);

		notificationManager.notify(id, notification.build());
	}

	private Boolean isContact(Context context, String phoneNo) {

		Boolean ok = false;
		// Only the first matching contact's display name is kept; a null cursor or no match leaves
		// displayName unchanged and returns false.
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
		String projection[] = { ContactsContract.PhoneLookup.DISPLAY_NAME };

		Cursor cursor = context.getContentResolver().query(contactUri,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				displayName = cursor.getString(0);
				ok = true;
				Log.e("TAG", "a : " + displayName);
			}
			cursor.close();
		}
		return ok;
	}

}
