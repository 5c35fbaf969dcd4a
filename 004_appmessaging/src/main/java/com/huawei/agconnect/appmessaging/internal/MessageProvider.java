/*
 * Resolves an event name to at most one AppMessage. It loads the cached server response, decides
 * whether to use it or go to the server, then picks a message for the event with MessageFilter and
 * converts it with MessageUtils. The cache load and both continuations run on a private
 * single-thread executor, and server requests go through a MessageFetcher that has its own
 * executor. Each step completes an explicit TaskCompletionSource, and the caller receives that
 * source's task rather than the continuation's.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.internal.storage.DisplayRecordStore;
import com.huawei.agconnect.appmessaging.internal.storage.ForceFetchStore;
import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Represents messageProvider for app message
 */
public class MessageProvider {
    private static final String TAG = MessageProvider.class.getSimpleName();
    private static final MessageProvider INSTANCE = new MessageProvider();
    private final Executor executor = Executors.newSingleThreadExecutor();
    private MessageFetcher fetcher = new MessageFetcher();

    /**
     * get the MessageProvider instance
     *
     * @return the instance of MessageProvider
     */
    public static MessageProvider getInstance() {
        return INSTANCE;
    }

     /**
      * Completes with null when no response is available, with the exception when the response
      * task failed or the selected message cannot be converted, and otherwise with the converted
      * message.
      */
     Task<AppMessage> fetchMessage(String eventName){
        final TaskCompletionSource<AppMessage> source = new TaskCompletionSource<>();
        Task<AppMessagingResponse> responseTask = fetchFromCacheOrServer();
        responseTask
                                    .continueWithTask(executor, new Continuation<AppMessagingResponse, Task<AppMessage>>() {
                                        @Override
                                        public Task<AppMessage> then(Task<AppMessagingResponse> task) {
                                            // continueWithTask runs on failure too, so failures
                                            // from loading or fetching are passed on here.
                                            if (!task.isSuccessful()) {
                                                source.setException(task.getException());
                                                return source.getTask();
                                            }
                                            if (task.getResult() == null){
                                                source.setResult(null);
                                                return source.getTask();
                                            }
                                            AppMessagingResponse.Message message = MessageFilter.selectMessage(eventName, task.getResult().getMessages());
                                            try {
                                                AppMessage appMessage = MessageUtils.toAppMessage(message);
                                                source.setResult(appMessage);
                                            } catch (AGCAppMessagingException e) {
                                                source.setException(e);
                                            }
                                            return source.getTask();
                                        }
                                    });
        return source.getTask();
    }
    private Task<AppMessagingResponse> fetchFromCacheOrServer() {
        final TaskCompletionSource<AppMessagingResponse> source = new TaskCompletionSource<>();
        Task<AppMessagingResponse> response = loadCachedResponse();

        response.continueWithTask(executor, new Continuation<AppMessagingResponse, Task<AppMessagingResponse>>() {
            @Override
            public Task<AppMessagingResponse> then(Task<AppMessagingResponse> task) {
                // Expired display records are pruned on every provider request, before the cache
                // is used.
                DisplayRecordStore.getInstance().removeExpired();
                AppMessagingResponse response = task.getResult();
                // With nothing cached, a server fetch is started with no tag or test flag so the
                // cache can be filled. It completes a source of its own: this one resolves now.
                if (response == null) {
                    Logger.i(TAG, "message cache is empty, start fetch msg from server");
                    fetchFromServer(new TaskCompletionSource<AppMessagingResponse>(), null);
                    source.setResult(null);
                    return source.getTask();
                }
                if (response.isTestDevice()){
                    Logger.i(TAG, "isTestDevice");
                    // For a test device the caller waits for the server: the fetcher completes
                    // this source and falls back to the cache on error codes or throttling.
                    return fetchFromServer(source, response);
                }
                if (ForceFetchStore.getInstance().isForceFetchRequested()) {
                    Logger.i(TAG, "force fetch server by sdk");
                    // The flag is cleared before the request is made, so one force-fetch request
                    // causes one server round, even if the fetcher drops that round because
                    // another fetch is running.
                    ForceFetchStore.getInstance().clearForceFetch();
                    return fetchFromServer(source, response);
                }
                if (response.isExpire()) {
                    Logger.i(TAG, "cache time has expired, start refreshing msg");
                    // An expired cache is still used for this call: the refresh completes a
                    // separate source, and its response reaches later calls only through the saved
                    // cache.
                    fetchFromServer(new TaskCompletionSource<AppMessagingResponse>(), response);
                }
                source.setResult(response);
                return source.getTask();
            }
        });

        // Returned before any decision is made; it completes once the branch above sets it or the
        // fetcher does.
        return source.getTask();
    }

    private Task<AppMessagingResponse> loadCachedResponse() {
        // Runs MessageCache.load on the provider executor, and a null result is handled above as
        // an empty cache.
        return Tasks.callInBackground(executor, new Callable<AppMessagingResponse>() {
            @Override
            public AppMessagingResponse call() {
                Logger.i(TAG, "fetch message from cache");
                return MessageCache.getInstance().load();
            }
        });
    }

    private Task<AppMessagingResponse> fetchFromServer(final TaskCompletionSource<AppMessagingResponse> source, AppMessagingResponse response) {
        return fetcher.fetch(source, response);
    }


}
