// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which the registries here do
// not serve: a plain Service whose callbacks subclasses override. The push host that would create
// the service and call them is not rebuilt; a caller (a test) does that instead.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    // Called when a new registration token is generated.
    public void onNewToken(String token) { }

    // Called when a push message arrives.
    public void onMessageReceived(RemoteMessage message) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
