/*
 * Application-level callbacks, each given the Application. A Component can carry one of these
 * through its builder.
 */
package com.huawei.agconnect.api.component;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Application Lifecycle Listener
 */
public interface ApplicationLifecycle {
    void onCreate(Application application);

    void onConfigurationChanged(Application application, Configuration configuration);

    void onTerminate(Application application);
}
