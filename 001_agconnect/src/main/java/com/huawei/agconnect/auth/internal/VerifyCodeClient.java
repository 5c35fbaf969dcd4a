/*
 * Requests email or phone verification codes from the server through an AuthRequestClient. Each
 * public method builds one VerifyCodeRequest with buildVerifyRequest and hands it to
 * sendVerifyRequest, which turns the server reply into a Task of VerifyCodeResult. The Async
 * variants run that same task and then report its outcome to a callback on the UI thread. Phone
 * numbers are first joined with their country code by AuthUtils.formatPhoneAccount, and the unused
 * one of email or phone is left null on the request.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.internal.server.request.VerifyCodeRequest;
import com.huawei.agconnect.auth.internal.server.response.VerifyCodeResponse;
import com.huawei.agconnect.auth.internal.util.AuthUtils;
import com.huawei.agconnect.auth.internal.server.AuthRequestClient;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

public class VerifyCodeClient {
    /**
     * One request client per VerifyCodeClient, built from the AGConnectInstance given to the
     * constructor and reused by every request this object sends.
     */
    private AuthRequestClient client;

    public VerifyCodeClient(AGConnectInstance instance) {
        client = new AuthRequestClient(instance);
    }

    public Task<VerifyCodeResult> requestEmailCode(String email, VerifyCodeSettings settings) {
        return sendVerifyRequest(buildVerifyRequest(email, null, settings));
    }

    public Task<VerifyCodeResult> requestPhoneCode(
            String countryCode, String phoneNumber, VerifyCodeSettings settings) {
        return sendVerifyRequest(
                buildVerifyRequest(null, AuthUtils.formatPhoneAccount(countryCode, phoneNumber), settings));
    }

    public void requestEmailCodeAsync(
            String email, VerifyCodeSettings settings, VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        sendVerifyRequestAsync(buildVerifyRequest(email, null, settings), callback);
    }

    public void requestPhoneCodeAsync(
            String countryCode,
            String phoneNumber,
            VerifyCodeSettings settings,
            VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        sendVerifyRequestAsync(
                buildVerifyRequest(null, AuthUtils.formatPhoneAccount(countryCode, phoneNumber), settings),
                callback);
    }

    /**
     * Null settings throw IllegalArgumentException at once, before any task exists, so callers get
     * a thrown exception rather than a failed task. A send interval of 0 counts as unset: 60 is
     * copied onto the request, but 0 leaves setSendInterval uncalled.
     */
    private VerifyCodeRequest buildVerifyRequest(String email, String phone, VerifyCodeSettings verifyCodeSettings) {
        if (verifyCodeSettings == null) {
            throw new IllegalArgumentException("invalid verifyCodeSettings.");
        }
        VerifyCodeRequest verifyCodeReq = new VerifyCodeRequest();
        verifyCodeReq.setEmail(email);
        verifyCodeReq.setPhone(phone);
        verifyCodeReq.setAction(verifyCodeSettings.getAction());
        verifyCodeReq.setLang(verifyCodeSettings.getLang());
        if (verifyCodeSettings.getSendInterval() != 0) {
            verifyCodeReq.setSendInterval(verifyCodeSettings.getSendInterval());
        }
        return verifyCodeReq;
    }

    /**
     * Bridges the client's Task of VerifyCodeResponse into a Task of VerifyCodeResult. A reply
     * that arrives but reports isSuccess false still fails the returned task, with an
     * AGCAuthException built from that reply. A request that fails outright passes its exception
     * through unchanged.
     */
    private Task<VerifyCodeResult> sendVerifyRequest(VerifyCodeRequest verifyCodeReq) {
        final TaskCompletionSource<VerifyCodeResult> taskCompletionSource = new TaskCompletionSource<>();

        client
                .sendRequest(verifyCodeReq, VerifyCodeResponse.class)
                .addOnSuccessListener(new OnSuccessListener<VerifyCodeResponse>() {
                    @Override
                    public void onSuccess(VerifyCodeResponse verifyCodeResp) {
                        if (verifyCodeResp.isSuccess()) {
                            // Only the shortest interval and the validity period from the reply
                            // are carried into the result.
                            taskCompletionSource.setResult(new VerifyCodeResult(
                                    verifyCodeResp.getShortestInterval(), verifyCodeResp.getValidityPeriod()));
                        } else {
                            AGCAuthException exception = new AGCAuthException(verifyCodeResp);
                            taskCompletionSource.setException(exception);
                        }
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                taskCompletionSource.setException(e);
                            }
                        });

        return taskCompletionSource.getTask();
    }

    /**
     * Checks happen in this order: the request, including the settings check, is built as the
     * caller's argument before this method runs, so null settings fail first. A null callback then
     * throws before anything is sent. Both listeners run on TaskExecutors.uiThread(), so the
     * callback is always invoked on the UI thread.
     */
    private void sendVerifyRequestAsync(
            VerifyCodeRequest verifyCodeReq, final VerifyCodeSettings.OnVerifyCodeCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null.");
        }

        sendVerifyRequest(verifyCodeReq)
                .addOnSuccessListener(
                        TaskExecutors.uiThread(),
                        new OnSuccessListener<VerifyCodeResult>() {
                            @Override
                            public void onSuccess(VerifyCodeResult verifyCodeRet) {
                                callback.onVerifySuccess(
                                        verifyCodeRet.getShortestInterval(), verifyCodeRet.getValidityPeriod());
                            }
                        })
                .addOnFailureListener(
                        TaskExecutors.uiThread(),
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Receives either the AGCAuthException for a rejected reply or the
                                // original exception from the request itself.
                                callback.onVerifyFailure(e);
                            }
                        });
    }
}
