/*
 * Fetches in-app messages from the backend in two asynchronous stages, each bridged by a task
 * completion source. sendMessageRequest first waits for buildRequest, which itself waits for the
 * user profile list from getUserProperties. It then fills a request with the caller's tag, test
 * flag and read-message list, plus app version, OS release, locale parts, instance ID, CPU model
 * and a first-launch flag. Only once the request exists is it sent through BackendService with a
 * named throttle, and the response or a translated error completes the caller's task. A failure at
 * any stage fails the outer task and skips the later stages.
 */
package com.huawei.agconnect.appmessaging.internal.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.LauncherHelper;
import com.huawei.agconnect.appmessaging.internal.HaReporter;
import com.huawei.agconnect.common.api.AGCInstanceID;
import com.huawei.agconnect.common.api.BackendService;
import com.huawei.agconnect.common.api.CPUModelUtil;
import com.huawei.agconnect.common.api.RequestThrottle;
import com.huawei.agconnect.common.appinfo.SafeAppInfo;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppMessagingBackend {
    private static final String TAG = "AppMessagingBackend";

    /**
     * The request is built asynchronously first, and the returned task completes from the send
     * result, or fails with the exception that stopped the build.
     */
    public static Task<AppMessagingResponse> sendMessageRequest(final String tag,
                                                                final int testFlag,
                                                                final List<Map<String, Long>> readMessages) {
        final TaskCompletionSource<AppMessagingResponse> source = new TaskCompletionSource<AppMessagingResponse>();

        // If the build fails, this success listener never runs, so no throttle is touched and no
        // request is sent; the failure listener chained after it forwards the build error to the
        // caller's task.
        buildRequest(tag, testFlag, readMessages).addOnSuccessListener(request -> {
            RequestThrottle.Throttle backendThrottle = RequestThrottle.getInstance().get("AppMessaging-Fetch");
            // Developer mode on the throttle follows the test flag: only a flag of exactly 1 turns
            // it on, and any other value turns it off for this named throttle.
            backendThrottle.setDeveloperMode(testFlag == 1);
            BackendService.sendRequest(
                request,
                1,
                AppMessagingResponse.class,
                new BackendService.Options.Builder()
                    .clientToken(true)
                    .throttle(backendThrottle)
                    .app(AGConnectInstance.getInstance())
                    .build()
            ).addOnCompleteListener(TaskExecutors.immediate(), task -> {
                // The listener is registered on the immediate executor, so the outer task
                // completes on whichever thread finishes the send.
                if (task.isSuccessful()) {
                    source.setResult(task.getResult());
                } else {
                    Exception e = task.getException();
                    // A server error whose code is 1 becomes an app-messaging exception tagged
                    // FETCH_THROTTLED that keeps the server's message; every other failure is
                    // passed on unchanged.
                    if ((e instanceof AGCServerException) && (1 == ((AGCServerException) e).getCode())) {
                        e = new AGCAppMessagingException(((AGCServerException) e).getErrMsg(),
                                AGCAppMessagingException.FETCH_THROTTLED);
                    }
                    source.setException(e);
                }
            });
        }).addOnFailureListener(e -> source.setException(e));
        return source.getTask();
    }

    private static Task<AppMessagingRequest> buildRequest(final String tag,
                                                          final int testFlag,
                                                          final List<Map<String, Long>> readMessages) {
        final TaskCompletionSource<AppMessagingRequest> source = new TaskCompletionSource<AppMessagingRequest>();

        // Nothing is assembled until the user profile list arrives; a profile failure fails the
        // build task and therefore the whole fetch.
        getUserProperties().addOnSuccessListener(userProperties -> {
            AppMessagingRequest request = new AppMessagingRequest();
            Context context = AGConnectInstance.getInstance().getContext();
            request.setTag(tag);
            // The test flag travels as text, so 1 becomes "1".
            request.setTestFlag(String.valueOf(testFlag));
            request.setReadMessages(readMessages);

            /** device info. */
            request.setVersionName(appVersion(context));
            request.setPlatformVersion("Android " + Build.VERSION.RELEASE);
            Locale locale;
            // From API 24 the first entry of the configuration's locale list is used; older
            // releases read the configuration's single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            request.setLanguage(locale.getLanguage());
            // Locale.getScript exists only from API 21, so on older releases the script stays
            // unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.setScript(locale.getScript());
            }
            request.setCountry(locale.getCountry());
            request.setAaId(AGCInstanceID.getInstance(context).getId());
            request.setUserAttributes(userProperties);
            request.setDeviceChip(CPUModelUtil.getCpuModel());
            request.setAppFirstLaunch(appFirstLaunch());

            source.setResult(request);
        }).addOnFailureListener(e -> source.setException(e));
        return source.getTask();
    }

    /**
     * Returns null when safeGetPackageInfo yields no package info, which leaves the version name
     * unset in the request.
     */
    private static String appVersion(Context context) {
        String ver = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = SafeAppInfo.safeGetPackageInfo(pm, context.getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
        if (packageInfo != null) {
            ver = packageInfo.versionName;
        }
        return ver;
    }

    /**
     * Converts each user profile entry into a {"key": name, "value": text} map, in the order the
     * profile map iterates. A failed profile request fails the returned task.
     */
    private static Task<List<Map<String, String>>> getUserProperties() {
        final TaskCompletionSource<List<Map<String, String>>> source = new TaskCompletionSource<>();
        HaReporter.fetchUserProfiles().addOnSuccessListener(profiles -> {
            List<Map<String, String>> properties = new ArrayList<>();
            for (Map.Entry<String, Object> entry : profiles.entrySet()) {
                Map<String, String> property = new HashMap<>(10);
                property.put("key", entry.getKey());
                property.put("value", entry.getValue().toString());
                properties.add(property);
            }
            source.setResult(properties);
        }).addOnFailureListener(e -> source.setException(e));
        return source.getTask();
    }

    /**
     * Encodes the first-launch state as "1" or "0" for the request field.
     */
    private static String appFirstLaunch() {
        return LauncherHelper.getInstance().isAppFirstLaunch() ? "1" : "0";
    }
}
