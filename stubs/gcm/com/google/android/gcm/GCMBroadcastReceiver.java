/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no package registry
 * serves: the receiver the manifest declares for the c2dm RECEIVE and REGISTRATION broadcasts. It
 * hands each intent on to the app's own service, PACKAGE.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
