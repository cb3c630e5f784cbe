package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for firebase-messaging 17's FirebaseMessagingService (no registry serves a version that
 * still has FirebaseInstanceIdService beside it). A push reaches the service as its start intent,
 * whose extras are the message in FCM's wire form: "from", "gcm.notification.*", the data keys; a
 * "message_type" of "send_error" reports a failed upstream send instead.
 */
public abstract class FirebaseMessagingService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            if ("send_error".equals(extras.getString("message_type"))) {
                onSendError(extras.getString("google.message_id"), new Exception(extras.getString("error")));
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
