// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves.
// It starts the app's push service and records which intent service receives the client id and
// the transmitted messages.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    static final String PREFS = "igexin_stand_in";
    static final String KEY_INTENT_SERVICE = "intent_service";

    private static PushManager instance;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the push service, which makes the client id and hands it on.
     */
    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    /**
     * The service named here gets onReceiveClientId and onReceiveMessageData.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_INTENT_SERVICE, intentService.getName()).apply();
    }
}
