/*
 * Resolves the in-app message to show for a trigger name. It reads the cached server response,
 * refreshes it from the backend when needed, then picks one message and turns it into a model
 * object. Loads run one at a time on a single background thread, and each server fetch blocks that
 * thread until the result arrives. Cache state, the last-fetch day and read records are kept in
 * storage singletons that this class reads and updates.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.LauncherHelper;
import com.huawei.agconnect.appmessaging.internal.util.TimeUtil;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingBackend;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.internal.storage.FetchOverride;
import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;
import com.huawei.agconnect.appmessaging.internal.storage.MessageStateStore;
import com.huawei.agconnect.appmessaging.internal.storage.ResponseCache;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.HaSyncCallBack;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.exception.AGCNetworkException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 应用内消息获取器
 */
public class AppMessageFetcher {

    private static final AppMessageFetcher instance = new AppMessageFetcher();

    /**
     * One worker thread makes sure that loads and server fetches never overlap, and that queued
     * triggers run in the order they were submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static AppMessageFetcher getInstance() {
        return instance;
    }

    /**
     * The returned task always succeeds. Its result is null when loading fails, when there is no
     * response, or when no message passes the filter.
     */
    public Task<AppMessage> fetchMessage(String trigger) {
        TaskCompletionSource<AppMessage> source = new TaskCompletionSource<>();

        loadResponse(trigger).addOnCompleteListener(TaskExecutors.immediate(), task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                source.setResult(selectMessage(trigger, task.getResult().getMessages()));
            } else {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    private Task<AppMessagingResponse> loadResponse(String trigger) {
        TaskCompletionSource<AppMessagingResponse> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            Logger.i("AGC_FetchMessageServer",
                    String.format(Locale.ENGLISH, "fetch message from local cache for trigger {%s}", trigger));
            // The cache is read first because shouldFetchFromServer uses it, and because it is the
            // result when no fetch is needed.
            AppMessagingResponse response = MessageCache.getInstance().getResponse();

            if (shouldFetchFromServer(response)) {
                // Waits up to 5 seconds for the OAID sync, and only on the first launch, before
                // the request goes out.
                checkFirstLaunchOaid();
                Logger.i("AGC_FetchMessageServer",
                        "appFirstLaunch value is " + (LauncherHelper.getInstance().isAppFirstLaunch() ? "1" : "0"));
                // Holds the worker thread until the server callback runs, so the next queued load
                // sees the cache and fetch day that this fetch wrote.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                fetchFromServer(response).addOnCompleteListener(TaskExecutors.immediate(), task -> {
                    if (task.isSuccessful()) {
                        source.setResult(task.getResult());
                    } else {
                        source.setException(task.getException());
                    }
                    countDownLatch.countDown();
                    // Clears the first-launch flag only after a server round trip, so the flag
                    // logged above covers the first fetch.
                    LauncherHelper.getInstance().setAppLaunched();
                });
                try {
                    countDownLatch.await();
                } catch (InterruptedException exception) {
                    Logger.e("AGC_FetchMessageServer", "countDownLatch await fail:" + exception.getMessage());
                }
                // Returns here so that source is not completed a second time with the old cached
                // response.
                return;
            }
            source.setResult(response);
        });
        return source.getTask();
    }

    private AppMessage selectMessage(String trigger, List<AppMessagingResponse.Message> messageList) {
        // A null result from the filter reaches createMessage, which returns null. A message of an
        // unknown type throws, is logged here, and also yields null.
        AppMessagingResponse.Message message = MessageFilter.filterMessages(trigger, messageList);

        try {
            return MessageFactory.createMessage(message);
        } catch (AGCAppMessagingException exception) {
            Logger.e("AGC_FetchMessageServer", "parse message error:" + exception.getMessage());
        }
        return null;
    }

    /**
     * The checks run in order, and the first one that matches forces a fetch: the fetch day is not
     * today, the cache is empty, the cached response is from a test device, the SDK override is
     * set, or the cache has expired. Otherwise the cached response is used.
     */
    private boolean shouldFetchFromServer(AppMessagingResponse response) {
        if (!TimeUtil.isToday(ResponseCache.getInstance()
                .getLastFetchDay())) {
            Logger.i("AGC_FetchMessageServer", "is not same day");
            return true;
        }
        if (response == null) {
            Logger.i("AGC_FetchMessageServer", "message cache is empty, start fetch msg from server");
            return true;
        }
        if (response.isTestDevice()) {
            Logger.i("AGC_FetchMessageServer", "isTestDevice");
            return true;
        }
        if (FetchOverride.getInstance()
                .isTestDevice()) {
            Logger.i("AGC_FetchMessageServer", "force fetch server by sdk");
            // Resets the override through updateTestDevice as soon as it is seen.
            FetchOverride.getInstance()
                    .updateTestDevice();
            return true;
        }
        if (response.isExpire()) {
            Logger.i("AGC_FetchMessageServer", "cache time has expired, start refreshing msg");
            return true;
        }
        return false;
    }

    private Task<AppMessagingResponse> fetchFromServer(final AppMessagingResponse response) {
        Logger.i("AGC_FetchMessageServer", "fetch message from server");
        TaskCompletionSource<AppMessagingResponse> source = new TaskCompletionSource<>();

        // With no cached response, the request is sent with a null tag and testFlag 0.
        String tag = null;
        int testFlag = 0;
        if (response != null) {
            tag = response.getTag();
            testFlag = response.getTestFlag();
        }
        AppMessagingBackend.sendMessageRequest(tag,
                testFlag,
                MessageStateStore.getInstance()
                        .getReadedList())
                .addOnCompleteListener(TaskExecutors.immediate(), task -> handleServerResult(task, source));
        return source.getTask();
    }

    /**
     * Any successful result records today as the fetch day in ResponseCache. A failure records it
     * too, unless it is an AGCNetworkException with code 0.
     */
    private void handleServerResult(Task<AppMessagingResponse> task, TaskCompletionSource<AppMessagingResponse> source) {
        if (task.isSuccessful() && task.getResult() != null) {
            ResponseCache.getInstance()
                    .updateLastFetchDay();
            AppMessagingResponse responseData = task.getResult();
            logResponse(responseData);
            // A response with no ret block resolves to null, and the cache is left as it was.
            if (responseData.getRet() == null) {
                source.setResult(null);
            } else {
                Logger.i("AGC_FetchMessageServer",
                        String.format(Locale.ENGLISH, "ret code is %s,ret msg is %s",
                                responseData.getRet()
                                        .getCode(),
                                responseData.getRet()
                                        .getMsg()));
                saveResponse(responseData);
                // Resolves with whatever the cache now holds, not the raw response. If the ret
                // code is not a success code, this is the previously cached response.
                source.setResult(MessageCache.getInstance()
                        .getResponse());
            }
        } else {
            Exception exception = task.getException();
            // Network errors with code 0 do not update the fetch day, so the next load tries the
            // server again on the same day.
            if (!(exception instanceof AGCNetworkException && 0 == ((AGCNetworkException) exception).getCode())) {
                ResponseCache.getInstance()
                        .updateLastFetchDay();
            }
            // When the server throttles the fetch, the call resolves with the cached response
            // instead of failing.
            if (exception instanceof AGCAppMessagingException
                    && AGCAppMessagingException.FETCH_THROTTLED == ((AGCAppMessagingException) exception).getCode()) {
                Logger.i("AGC_FetchMessageServer", "fetch throttled, used cache instead");
                source.setResult(MessageCache.getInstance()
                        .getResponse());
            } else {
                source.setException(exception);
                Logger.e("AGC_FetchMessageServer", "fetch message from server error:" + task.getException());
            }
        }
    }

    /**
     * Read records for the deleted ids are removed before the cache is replaced, but only when the
     * code is 0, RESULT_EMPTY or DATA_NOT_MODIFIED.
     */
    private void saveResponse(final AppMessagingResponse response) {
        if (isSuccessCode(response.getRet()
                .getCode())) {
            List<Long> ids = response.getDeletedIds();
            if (ids != null && ids.size() > 0) {
                MessageStateStore.getInstance()
                        .removeAllReaded(ids);
            }
            MessageCache.getInstance()
                    .updateResponse(response);
        }
    }

    private void logResponse(AppMessagingResponse response) {
        if (response.getMessages() != null) {
            Logger.i("AGC_FetchMessageServer",
                    "fetch msg from sever success, count is " + response.getMessages()
                            .size());
        }
        // A testFlag of 1 means the server reports this device as a test device.
        if (response.getTestFlag() == 1) {
            Logger.i("AGC_FetchMessageServer", "This device is a test device");
        }
    }

    private boolean isSuccessCode(int code) {
        return code == 0 || code == AGCAppMessagingException.RESULT_EMPTY
                || code == AGCAppMessagingException.DATA_NOT_MODIFIED;
    }

    private void checkFirstLaunchOaid() {
        if (LauncherHelper.getInstance()
                .isFirstLaunch()) {
            Logger.i("AGC_FetchMessageServer", "ha oaid first launch");
            // Marked as launched before the sync starts, so the sync is attempted once even if it
            // times out or is interrupted.
            LauncherHelper.getInstance()
                    .setLaunched();
            CountDownLatch countDownLatch = new CountDownLatch(1);
            HaClient.getInstance()
                    .syncOaid(new HaSyncCallBack() {
                        @Override
                        public void syncCallBack(int code, String msg) {
                            countDownLatch.countDown();
                        }
                    });

            try {
                // A false return means 5 seconds passed with no callback. The fetch then goes
                // ahead without the OAID.
                if (!countDownLatch.await(5L, TimeUnit.SECONDS)) {
                    Logger.i("AGC_FetchMessageServer", "ha oaid await 5s, continue fetch");
                }
            } catch (InterruptedException e) {
                Logger.e("AGC_FetchMessageServer", "ha oaid countDownLatch await fail:" + e.getMessage());
            }
        }
    }

}
