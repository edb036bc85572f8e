package com.google.android.gms.gcm;

import java.io.IOException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (not in the served play-services
 * 8.4.0 packages). No GCM server is reached: register hands back an id made from the sender ids,
 * the app's package name and a random id kept for this instance.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static GoogleCloudMessaging sInstance;
    private final String mPackageName;
    private final String mInstanceId = UUID.randomUUID().toString();

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleCloudMessaging(context);
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return TextUtils.join(",", senderIds) + ":" + mPackageName + ":" + mInstanceId;
    }

    /** The type a message carries in its "message_type" extra; a plain data message has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
