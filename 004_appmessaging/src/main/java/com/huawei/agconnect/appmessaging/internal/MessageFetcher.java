/*
 * Fetches the message response from the server on a private single-thread executor and completes a
 * TaskCompletionSource supplied by the caller. A fetch that starts while another is in flight
 * resolves to null at once. A good response is delivered and then used to prefetch images, drop
 * records for deleted messages and overwrite the message cache. An error code or throttling falls
 * back to the cached response, and other failures pass the exception on.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.AGCAppMessagingException;
import com.huawei.agconnect.appmessaging.display.image.ImageCache;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingBackend;
import com.huawei.agconnect.appmessaging.internal.server.AppMessagingResponse;
import com.huawei.agconnect.appmessaging.internal.server.ConnectRet;
import com.huawei.agconnect.appmessaging.internal.storage.DisplayRecordStore;
import com.huawei.agconnect.appmessaging.internal.storage.MessageCache;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Fetches messages from server
 *
 */
public class MessageFetcher {
    /**
     * Constant String
     */
    private static final String TAG = MessageFetcher.class.getSimpleName();

    /**
     * True from the moment a request is sent until its completion listener runs; doFetch and that
     * listener both run on the executor, which has one thread.
     */
    private boolean isFetching = false;

    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Fetching
     *
     * @param source The Source
     * @param response The Response
     * @return Task
     */
    public Task<AppMessagingResponse> fetch(final TaskCompletionSource<AppMessagingResponse> source, final AppMessagingResponse response) {
        // Returns the source's task at once, and doFetch completes it later, so the caller must
        // not complete the same source itself.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doFetch(source, response);
            }
        });
        return source.getTask();
    }

    private void doFetch(final TaskCompletionSource<AppMessagingResponse> source, AppMessagingResponse response) {
        if (isFetching){
            Logger.i(TAG, "other message is fetching, ignore this time");
            // Later callers get null instead of waiting for the running request, so their result
            // does not reflect that fetch.
            source.setResult(null);
            return;
        }
        isFetching = true;
        String tag = null;
        int testFlag = 0;
        // With no previous response the request goes out with a null tag and test flag 0;
        // otherwise the values from that response are sent back.
        if (response != null){
            tag = response.getTag();
            testFlag = response.getTestFlag();
        }
        Logger.i(TAG, "fetch message from server");
        // The ids of messages already displayed are sent with the request.
        AppMessagingBackend.sendMessageRequest(executor, tag, testFlag, DisplayRecordStore.getInstance().getDisplayedIds())
                .addOnCompleteListener(executor, new OnCompleteListener<AppMessagingResponse>() {

                    @Override
                    public void onComplete(Task<AppMessagingResponse> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            AppMessagingResponse response = task.getResult();
                            if (response.getMessages() != null){
                                Logger.i(TAG, "fetch msg from sever success, count is " + response.getMessages().size());
                            }
                            if (response.getTestFlag() == 1) {
                                Logger.i(TAG, "This device is a test device");
                            }
                            ConnectRet ret = response.getRet();
                            if (ret != null){
                                int code = ret.getCode();
                                Logger.i(TAG, "ret code is " + code + " ,ret msg is " + ret.getMsg());
                                // The result is delivered before the images are queued and the
                                // cache is saved, so a consumer may run before the new response is
                                // stored.
                                if (code == 0 || code == AGCAppMessagingException.RESULT_EMPTY){
                                    source.setResult(response);
                                    Set<String> urls = MessageUtils.getAllImageUrls(response);
                                    ImageCache.getInstance().cacheImages(urls);
                                    List<Long> deletedIds = response.getDeletedIds();
                                    if (deletedIds != null && deletedIds.size() > 0){
                                        DisplayRecordStore.getInstance().deleteRecords(deletedIds);
                                        ImageCache.getInstance().deleteMessageImages(deletedIds);
                                    }
                                    MessageCache.getInstance().save(task.getResult());
                                }else {
                                    // Any other return code yields whatever is cached, which may
                                    // be null or an older response.
                                    source.setResult(MessageCache.getInstance().load());
                                }
                            }else {
                                // A response without a return code completes with null and is not
                                // cached.
                                source.setResult(null);
                            }
                        } else {
                            Exception exception = task.getException();
                            // code 2: request was throttled by the server
                            if (exception instanceof AGCAppMessagingException &&
                                    AGCAppMessagingException.FETCH_THROTTLED == ((AGCAppMessagingException)exception).getCode()){
                                Logger.i(TAG, "fetch throttled, used cache instead");
                                source.setResult(MessageCache.getInstance().load());
                            }else {
                                // Only this path fails the task; throttling and error codes still
                                // succeed with cached data.
                                source.setException(exception);
                                Logger.e(TAG, "fetch message from server error:" + task.getException());
                            }
                        }
                        // Reset after each handled outcome so that the next fetch can go out.
                        isFetching = false;
                    }
                });
    }
}
