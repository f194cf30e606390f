package custom;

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
import android.util.Log;

import kr.co.zalritia.R;

public class C_ring extends BroadcastReceiver {

	private static String inc = "";

	private String displayName = "";

	C_shardPrep sharedPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	private void xNotification(Context context, String message, int id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context);

		Intent intent = new Intent(context, A_site.class);
		intent.putExtra("U", "/M/McusM.aspx");
		intent.putExtra("T", "고객관리 메모");
		PendingIntent pend = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setContentTitle("샘플웍스");
		notification.setContentText(message);
		notification.setSmallIcon(R.drawable.logo);
		notification.setAutoCancel(true);
		notification.setContentIntent(pend);

		notification.build();
		notificationManager.notify(id, notification.build());
	}

	private Boolean isContact(Context context, String phoneNo) {

		Boolean ok = false;
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
		String project[] = { ContactsContract.PhoneLookup.DISPLAY_NAME };

		Cursor cursor = context.getContentResolver().query(contactUri,
				project, null, null, null);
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
