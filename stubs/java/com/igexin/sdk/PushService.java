// Stand-in for the Getui push SDK's PushService (com.igexin.sdk), which no registry serves.
// There is no push connection: the client id is made here once and kept, and a transmitted
// message comes in as a start intent with the action ACTION_TRANSMIT and its JSON in the
// "payload" extra, e.g. adb shell am startservice -n <package>/<push service> -a
// com.igexin.sdk.action.TRANSMIT --es payload '{...}'. Both are handed to the intent service
// registered through PushManager.registerPushIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class PushService extends Service {
    public static final String ACTION_TRANSMIT = "com.igexin.sdk.action.TRANSMIT";
    static final String KEY_CLIENT_ID = "client_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences(PushManager.PREFS, MODE_PRIVATE);
        String intentService = prefs.getString(PushManager.KEY_INTENT_SERVICE, null);
        if (intentService == null) {
            return START_STICKY;
        }
        Intent out = new Intent().setComponent(new ComponentName(this, intentService));
        if (intent != null && ACTION_TRANSMIT.equals(intent.getAction())) {
            String payload = intent.getStringExtra("payload");
            out.setAction(GTIntentService.ACTION_MESSAGE_DATA);
            out.putExtra("payload", payload == null ? new byte[0] : payload.getBytes());
            out.putExtra("messageid", UUID.randomUUID().toString());
        } else {
            String clientId = prefs.getString(KEY_CLIENT_ID, null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
            }
            out.setAction(GTIntentService.ACTION_CLIENT_ID);
            out.putExtra("clientid", clientId);
        }
        startService(out);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
