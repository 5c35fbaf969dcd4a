/*
 * Callbacks that mirror an Android Activity's lifecycle, result and back-press hooks, so a
 * Component can carry one listener that is told of each of these events.
 */
package com.huawei.agconnect.api.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity Lifecycle Listener
 */
public interface ActivityLifecycle {
    /**
     * Only this callback receives the Activity itself. The later callbacks carry no reference to
     * it.
     */
    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration configuration);

    void attachBaseContext(Context context);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();

}
