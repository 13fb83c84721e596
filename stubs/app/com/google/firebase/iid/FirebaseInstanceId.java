package com.google.firebase.iid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import f1.SuccessListener;
import m1.InstanceIdResult;

/**
 * Stand-in for Firebase instance ids (push tokens), a cloud service that can't run here. b() is the
 * instance, c() the token request, and e(activity, listener) hands the listener, on the main thread,
 * a token made once for this install and kept in its preferences.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId b() {
        return INSTANCE;
    }

    public TokenRequest c() {
        return new TokenRequest();
    }

    public static class TokenRequest {
        public TokenRequest e(Activity activity, final SuccessListener<InstanceIdResult> listener) {
            SharedPreferences prefs = activity.getApplicationContext()
                    .getSharedPreferences("instance_id", Context.MODE_PRIVATE);
            String token = prefs.getString("token", "");
            if (token.equals("")) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
            }
            final InstanceIdResult result = new InstanceIdResult(token);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }
    }
}
