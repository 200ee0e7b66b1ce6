/*
 * Lets plain code ask for a permission that Android only grants through an activity:
 * requestPermission stores the listener in a static field and starts this activity, onCreate makes
 * the request, and the result callback runs the listener and finishes the activity.
 */
package com.galneza.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// Asks Android for READ_PHONE_STATE and, once Android answers, granted or not, calls the listener.
public class PermissionActivity extends Activity {

    public interface RequestListener {
        void onRequestCallback();
    }

    /**
     * One slot for all callers: a second requestPermission before the first answer replaces the
     * stored listener.
     */
    private static RequestListener sListener;

    public static void requestPermission(Context context, RequestListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        // Needed because the context may be an Application rather than an Activity, and starting
        // an activity from outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sListener.onRequestCallback();
        finish();
    }
}
