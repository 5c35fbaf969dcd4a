/*
 * Builds a message download request from the app context and sends it through BackendService. The
 * request carries the app version, platform, locale, AAID and analytics user profiles.
 * BackendService is called with a client token and with the throttle shared under
 * "AppMessaging-Fetch". The caller gets a task completed through a TaskCompletionSource. On that
 * task, a server error with code 1 becomes an AGCAppMessagingException marked FETCH_THROTTLED, and
 * every other failure or success passes through unchanged. buildRequest takes its context from
 * AGConnectInstance, so that instance must exist before sendMessageRequest is called.
 */
package com.huawei.agconnect.appmessaging.internal.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.internal.AnalyticsHelper;
import com.huawei.agconnect.common.api.BackendService;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.common.api.RequestThrottle;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.HmsInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Sends message download requests to the App Messaging service.
 */
public class AppMessagingBackend {
    private static final String TAG = AppMessagingBackend.class.getSimpleName();

    /**
     * Send request.
     * @param executor Executor the completion callback runs on
     * @param tag tag
     * @param testFlag Test mode flag
     * @param readMessages List of read messages
     * @return Message response task
     */
    public static Task<AppMessagingResponse> sendMessageRequest(Executor executor,
                                                                String tag,
                                                                final int testFlag,
                                                                List<Map<String, Long>> readMessages) {
        final AppMessagingRequest request = buildRequest(tag, testFlag, readMessages);

        final TaskCompletionSource<AppMessagingResponse> tcs = new TaskCompletionSource<>();
        // Every fetch looks up the throttle by the same key, so all fetches share one throttle.
        // Developer mode is set on that shared object at each call, and only a testFlag of exactly
        // 1 turns it on; a value such as 2 leaves it off.
        RequestThrottle.Throttle throttle = RequestThrottle.getInstance().get("AppMessaging-Fetch");
        throttle.setDeveloperMode(testFlag == 1);

        BackendService.sendRequest(
                request,
                1,
                AppMessagingResponse.class,
                new BackendService.Options.Builder()
                        .clientToken(true)
                        .throttle(throttle)
                        .build())
                .addOnCompleteListener(executor, new OnCompleteListener<AppMessagingResponse>() {

                    // Runs on the executor passed in by the caller. The task returned to the
                    // caller completes only inside this callback.
                    @Override
                    public void onComplete(Task<AppMessagingResponse> task) {
                        if (task.isSuccessful()) {
                            tcs.setResult(task.getResult());
                        } else {
                            Exception exception = task.getException();
                            // Only an AGCServerException with code 1 is wrapped, and its error
                            // message is kept as the new exception's message. Any other exception
                            // type, or any other code, is forwarded as it is.
                            if (exception instanceof AGCServerException
                                    && 1 == ((AGCServerException) exception).getCode()) {
                                tcs.setException(new AGCAppMessagingException(
                                        ((AGCServerException) exception).getErrMsg(),
                                        AGCAppMessagingException.FETCH_THROTTLED));
                            } else {
                                tcs.setException(exception);
                            }
                        }
                    }
                });
        // Returns the completion source's task rather than BackendService's task, so callers see
        // the mapped exception.
        return tcs.getTask();
    }

    /**
     * Fills every request field from the AGConnect context. Header and body placement follows the
     * annotations in AppMessagingRequest.
     */
    private static AppMessagingRequest buildRequest(String tag,
                                                    int testFlag,
                                                    List<Map<String, Long>> readMessages) {
        Context context = AGConnectInstance.getInstance().getContext();
        AppMessagingRequest request = new AppMessagingRequest();
        request.setTag(tag);
        request.setTestFlag(String.valueOf(testFlag));
        request.setReadMessages(readMessages);
        request.setVersionName(appVersion(context));
        // get the system version
        request.setPlatformVersion("Android " + Build.VERSION.RELEASE);

        // get the application language
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the locale list is used; older releases read the
            // single locale field of the configuration.
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        request.setLanguage(locale.getLanguage());

        // get script and country
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Locale.getScript exists from API 21, so below that level the script is never set.
            request.setScript(locale.getScript());
        }
        request.setCountry(locale.getCountry());

        // Puts the device's HMS instance ID in the aaId header.
        request.setAaId(HmsInstanceId.getInstance(context).getId());

        request.setUserAttributes(getUserProperties());
        return request;
    }

    /**
     * Reads versionName for the app's own package. If the package is not found, the error is
     * logged and null is returned, and the request then goes out without a version name.
     */
    private static String appVersion(Context context) {
        String versionName = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "package name not found", e);
        }
        return versionName;
    }

    /**
     * Turns the analytics profile map into a list of two-entry maps, converting each value with
     * toString. For example, the entry age=30 becomes {"key":"age","value":"30"}. The list order
     * follows the profile map's iteration order.
     */
    private static List<Map<String, String>> getUserProperties() {
        Map<String, Object> userProperties = AnalyticsHelper.getUserProfiles();
        List<Map<String, String>> mappingUserProperties = new ArrayList<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            Map<String, String> map = new HashMap<>(10);
            map.put("key", entry.getKey());
            map.put("value", entry.getValue().toString());
            mappingUserProperties.add(map);
        }
        return mappingUserProperties;
    }
}
