/*
 * Models a signed-in user that lives in memory and can be passed between Android components as a
 * Parcelable. It holds profile fields, a list of linked providers and a token holder.
 * Account-changing methods (link, unlink, profile, email, password and phone updates, user extra,
 * reauthenticate) all follow one pattern: build a request carrying the current access token, send
 * it through the request client, and on a successful response update local fields and notify the
 * user state manager fetched from the instance. Any failure goes into the returned task instead.
 * getToken serves a cached token or refreshes it on a one-thread executor. initialize must run
 * before any network method, because it sets both the instance and the request client.
 */
package com.huawei.agconnect.auth.internal.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.AGConnectUserExtra;
import com.huawei.agconnect.auth.ProfileRequest;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;
import com.huawei.agconnect.auth.internal.AGConnectAuthImpl;
import com.huawei.agconnect.auth.internal.SignInResultImpl;
import com.huawei.agconnect.auth.internal.credential.AutoCreateAuthCredential;
import com.huawei.agconnect.auth.internal.credential.BaseCredential;
import com.huawei.agconnect.auth.internal.credential.PasswordCredential;
import com.huawei.agconnect.auth.internal.credential.VerifyCodeCredential;
import com.huawei.agconnect.auth.internal.server.AuthRequestClient;
import com.huawei.agconnect.auth.internal.server.entity.UserInfo;
import com.huawei.agconnect.auth.internal.server.model.TokenInfo;
import com.huawei.agconnect.auth.internal.server.request.LinkRequest;
import com.huawei.agconnect.auth.internal.server.request.ReauthenticateRequest;
import com.huawei.agconnect.auth.internal.server.request.RefreshTokenRequest;
import com.huawei.agconnect.auth.internal.server.request.UnlinkRequest;
import com.huawei.agconnect.auth.internal.server.request.UpdateAccountRequest;
import com.huawei.agconnect.auth.internal.server.request.UpdatePasswordRequest;
import com.huawei.agconnect.auth.internal.server.request.UpdateProfileRequest;
import com.huawei.agconnect.auth.internal.server.request.UserExtraRequest;
import com.huawei.agconnect.auth.internal.server.response.CredentialSignInResponse;
import com.huawei.agconnect.auth.internal.server.response.LinkResponse;
import com.huawei.agconnect.auth.internal.server.response.ReauthenticateResponse;
import com.huawei.agconnect.auth.internal.server.response.RefreshTokenResponse;
import com.huawei.agconnect.auth.internal.server.response.ResetPasswordResponse;
import com.huawei.agconnect.auth.internal.server.response.UnlinkResponse;
import com.huawei.agconnect.auth.internal.server.response.UserExtraResponse;
import com.huawei.agconnect.auth.internal.util.AuthUtils;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fields are changed inside task callbacks registered with TaskExecutors.immediate(), so they are
 * written on whichever thread completes the request, not on the caller's thread.
 */
public class AGConnectDefaultUser extends AGConnectUser implements Parcelable {
    /**
     * Android finds this field by name to rebuild users from a Parcel; createFromParcel hands off
     * to the private constructor, which copes with two parcel layouts.
     */
    public static final Creator<AGConnectDefaultUser> CREATOR =
    new Creator<AGConnectDefaultUser>() {
        @Override
        public AGConnectDefaultUser createFromParcel(Parcel in) {
            return new AGConnectDefaultUser(in);
        }

        @Override
        public AGConnectDefaultUser[] newArray(int size) {
            return new AGConnectDefaultUser[size];
        }
    };
    /**
     * Used only as the log tag for the fallback path in the Parcel constructor.
     */
    private static final String TAG = AGConnectDefaultUser.class.getSimpleName();
    /**
     * This is at most one thread per user object, ended when idle. Only getToken uses it, to keep
     * token refreshes in order.
     */
    private final Executor serialExecutor =
    new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
    new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // With a core size of 0, an unbounded queue and a maximum of 1, the pool creates a
            // worker only when none is alive, so at most one thread carries this name at a time.
            return new Thread(r, "AGC-Auth-Serial");
        }
    });
    /**
     * Set from the Builder, and cleared by updateFromProviderInfo when an anonymous user links a
     * provider.
     */
    private boolean anonymous;
    private String uid;
    private String displayName;
    private String photoUrl;
    private String email;
    private String phone;
    /**
     * Holds the provider number as a decimal string; the Builder picks it from the explicit
     * provider or from the server user info.
     */
    private String providerId;

    /**
     * The boolean setters store 1 or 0, but getUserExtra and the Builder copy server integers as
     * they come, so other values pass through unchanged and are parcelled as plain ints.
     */
    private int emailVerified;
    private int passwordSetted;

    /**
     * Provider entries are maps; findProvider and removeProvider are called with the provider
     * number as a decimal string.
     */
    private ProviderList providerInfoStore = new ProviderList();
    private AuthRequestClient authRequester;
    /**
     * Starts as an empty holder so token calls always have an object; it is replaced by the
     * Builder, by copyFrom and by readFromParcel.
     */
    private SecureTokenService tokenService = new SecureTokenService();
    /**
     * Null until initialize; every success path calls getService on it and casts the result to
     * AGConnectAuthImpl to reach the state manager.
     */
    private AGConnectInstance agConnectInstance;

    /**
     * Only the Builder uses this constructor, so every field starts at its Java default until
     * build() fills it.
     */
    private AGConnectDefaultUser() {}

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    /**
     * The fast path answers on the caller's thread without queueing. Otherwise the refresh is
     * queued on the one-thread executor, so concurrent refreshes run one after another. The
     * returned task completes from that thread.
     */
    @Override
    public Task<TokenResult> getToken(final boolean forceRefresh) {
        final TaskCompletionSource<TokenResult> source = new TaskCompletionSource<>();
        if (!forceRefresh && tokenService.isValid()) {
            source.setResult(tokenService.toTokenSnapshot());
        } else {
            serialExecutor.execute(
            new Runnable() {
                @Override
                public void run() {
                    // This check runs again because a refresh queued earlier may already have
                    // renewed the token. For example, two non-forced calls made while the token is
                    // expired are both queued; the first refreshes it, and the second finds it
                    // valid and returns with no network call.
                    if (!forceRefresh && tokenService.isValid()) {
                        source.setResult(tokenService.toTokenSnapshot());
                        return;
                    }
                    // Without both tokens, no refresh request can be built, so the task fails with
                    // NULL_TOKEN and nothing is sent.
                    if (tokenService.getToken() == null || tokenService.getRefreshToken() == null) {
                        AGCAuthException exception =
                        new AGCAuthException(
                        "Token Null",
                        AGCAuthException.NULL_TOKEN);
                        source.setException(exception);
                        return;
                    }
                    // The latch blocks the serial thread until the request completes, which keeps
                    // the next queued refresh waiting. The listener runs on the completing thread,
                    // so it still fires while this thread is blocked.
                    final CountDownLatch latch = new CountDownLatch(1);
                    RefreshTokenRequest request = new RefreshTokenRequest();
                    request.setRefreshToken(tokenService.getRefreshToken());
                    Task<RefreshTokenResponse> task =
                    authRequester
                    .sendRequest(request, RefreshTokenResponse.class)
                    .addOnCompleteListener(
                    TaskExecutors.immediate(),
                    new OnCompleteListener<RefreshTokenResponse>() {
                        @Override
                        public void onComplete(Task<RefreshTokenResponse> task) {
                            latch.countDown();
                        }
                    });
                    try {
                        // A timeout or an interrupt is only logged. The code then reads the task
                        // as it stands, and an unfinished task is not successful.
                        if (!latch.await(5, TimeUnit.SECONDS)) {
                            Logger.e("AGConnectAuth", "await failed");
                        }
                    } catch (InterruptedException e) {
                        Logger.e("AGConnectAuth", e.getMessage());
                    }

                    // If the five-second wait ran out, the task is unfinished and has no
                    // exception, so a GET_ACCESS_TOKEN_ERROR is created; a request that failed
                    // outright passes its own exception through.
                    if (!task.isSuccessful()) {
                        Exception e =
                        task.getException() != null
                        ? task.getException()
                        : new AGCAuthException(
                        "Failed to get access token in 5 seconds",
                        AGCAuthException.GET_ACCESS_TOKEN_ERROR);
                        source.setException(e);
                        return;
                    }

                    RefreshTokenResponse result = task.getResult();
                    // The transport succeeded but the server returned an error code;
                    // AGCAuthException is built from that response.
                    if (!result.isSuccess()) {
                        AGCAuthException exception = new AGCAuthException(result);
                        source.setException(exception);
                        return;
                    }

                    // 只有token值变化才进行通知
                    if (tokenService.updateFrom(result.getAccessToken())) {
                        AGConnectAuthImpl authImpl =
                        (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                        authImpl
                        .getUserStateManager()
                        .notifyUserChanged(
                        AGConnectDefaultUser.this, TokenSnapshot.State.TOKEN_UPDATED);
                    }

                    source.setResult(tokenService.toTokenSnapshot());
                }
            });
        }

        return source.getTask();
    }

    @Override
    public List<Map<String, String>> getProviderInfo() {
        // Returns whatever list the provider store holds; this method adds no copy of its own.
        return providerInfoStore.getProviders();
    }

    @Override
    public int getEmailVerified() {
        return emailVerified;
    }

    @Override
    public int getPasswordSetted() {
        return passwordSetted;
    }

    /**
     * Public so callers outside this class can set the flag; true is stored as 1 and false as 0.
     */
    public void setPasswordSetted(boolean passwordSetted) {
        this.passwordSetted = passwordSetted ? 1 : 0;
    }

    /**
     * Private; only link and unlink change email verification locally.
     */
    private void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified ? 1 : 0;
    }

    /**
     * Must be called before any request method or any state notification. Each call creates a new
     * request client bound to the given instance.
     */
    public void initialize(AGConnectInstance instance) {
        agConnectInstance = instance;
        authRequester = new AuthRequestClient(instance);
    }

    /**
     * A null credential throws at once instead of failing the task. linkCredential also throws
     * synchronously for a credential that is neither AutoCreateAuthCredential nor BaseCredential.
     */
    @Override
    public Task<SignInResult> link(AGConnectAuthCredential credential) {
        if (credential == null) {
            throw new IllegalArgumentException("credential null");
        }
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        linkCredential(source, credential);
        return source.getTask();
    }

    /**
     * Runs the provider's own login flow and then links the credential it yields. If no login API
     * exists for the provider, the task fails at once with AUTH_MODE_NOT_SUPPORTED.
     */
    @Override
    public Task<SignInResult> link(Activity activity, int provider) {
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        AuthApi authApi = AuthUtils.findAuthApi(provider);
        if (authApi == null) {
            source.setException(
            new AGCAuthException("this login mode not supported", AGCAuthException.AUTH_MODE_NOT_SUPPORTED));
            return source.getTask();
        }
        AuthLoginListener loginListener =
        new AuthLoginListener() {
            @Override
            public void loginSuccess(AGConnectAuthCredential credential) {
                // The result of the inner link task is forwarded to the outer source, so callers
                // see a single task for the login and the link together.
                link(credential)
                .addOnCompleteListener(
                new OnCompleteListener<SignInResult>() {
                    @Override
                    public void onComplete(Task<SignInResult> task) {
                        if (task.isSuccessful()) {
                            source.setResult(task.getResult());
                        } else {
                            source.setException(task.getException());
                        }
                    }
                });
            }

            @Override
            public void loginCancel() {
                // A user cancelling the login is reported as USER_CANCEL, which keeps it apart
                // from real login failures.
                AGCAuthException authException =
                new AGCAuthException("login cancel by user", AGCAuthException.USER_CANCEL);
                source.setException(authException);
            }

            @Override
            public void loginFailure(Exception e) {
                source.setException(e);
            }
        };

        // The returned task completes only when one of the three listener methods is called by the
        // login API.
        authApi.login(activity, agConnectInstance, loginListener);

        return source.getTask();
    }

    /**
     * Anonymous users are rejected with USER_UNLINKED and no request is sent. Otherwise the unlink
     * request is sent and the provider's logout runs straight away, without waiting for the server
     * reply.
     */
    @Override
    public Task<SignInResult> unlink(int provider) {
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        if (anonymous) {
            source.setException(
            new AGCAuthException(
            "anonymous user can not unlink", AGCAuthException.USER_UNLINKED));
        } else {
            unlinkProvider(source, provider);
            AuthApi authApi = AuthUtils.findAuthApi(provider);
            if (authApi != null) {
                authApi.logout();
            }
        }
        return source.getTask();
    }

    /**
     * Only non-null request fields overwrite the local display name and photo URL, so leaving a
     * field null keeps its current value. The state manager is told on success.
     */
    @Override
    public Task<Void> updateProfile(final ProfileRequest request) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

        UpdateProfileRequest updateRequest = new UpdateProfileRequest();
        // Every update request carries the current access token; this method does not refresh it
        // first.
        updateRequest.setAccessToken(getAccessToken());
        updateRequest.setDisplayName(request.getDisplayName());
        updateRequest.setPhotoUrl(request.getPhotoUrl());

        authRequester
        .sendUpdateRequest(updateRequest, ResetPasswordResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<ResetPasswordResponse>() {
            @Override
            public void onSuccess(ResetPasswordResponse response) {
                if (response.isSuccess()) {
                    // Each field is taken from the request the caller passed, not from the server
                    // response.
                    if (request.getDisplayName() != null) {
                        displayName = request.getDisplayName();
                    }
                    if (request.getPhotoUrl() != null) {
                        photoUrl = request.getPhotoUrl();
                    }

                    AGConnectAuthImpl authImpl =
                    (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                    authImpl.getUserStateManager().notifyUserChanged(AGConnectDefaultUser.this);

                    source.setResult(null);
                } else {
                    AGCAuthException exception = new AGCAuthException(response);
                    source.setException(exception);
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });

        return source.getTask();
    }

    @Override
    public Task<Void> updateEmail(String email, String verifyCode) {
        return updateEmail(email, verifyCode, null);
    }

    /**
     * The two-argument overload passes a null locale here. Empty email and empty code are rejected
     * before any request is sent.
     */
    @Override
    public Task<Void> updateEmail(final String email, String verifyCode, Locale locale) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (TextUtils.isEmpty(email)) {
            source.setException(
            new AGCAuthException(
            "email can not be null or empty", AGCAuthException.INVALID_EMAIL));
            return source.getTask();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            source.setException(
            new AGCAuthException(
            "verify code can not be null or empty", AGCAuthException.EMAIL_VERIFICATION_IS_EMPTY));
            return source.getTask();
        }

        UpdateAccountRequest request = new UpdateAccountRequest();
        request.setAccessToken(getAccessToken());
        request.setNewEmail(email);
        request.setNewVerifyCode(verifyCode);
        // AuthUtils.localeToString turns the locale (null included) into the language value sent
        // with the request.
        request.setLang(AuthUtils.localeToString(locale));

        authRequester
        .sendUpdateRequest(request, ResetPasswordResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<ResetPasswordResponse>() {
            @Override
            public void onSuccess(ResetPasswordResponse response) {
                if (response.isSuccess()) {
                    // The email is updated both on the user and in the provider store, so getEmail
                    // and getProviderInfo agree.
                    AGConnectDefaultUser.this.email = email;
                    providerInfoStore.setEmail(email);
                    AGConnectAuthImpl authImpl =
                    (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                    authImpl.getUserStateManager().notifyUserChanged(AGConnectDefaultUser.this);
                    source.setResult(null);
                } else {
                    AGCAuthException exception = new AGCAuthException(response);
                    source.setException(exception);
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });

        return source.getTask();
    }

    /**
     * Only an empty password is rejected locally; the verify code and account type are sent
     * unchecked. The state manager is notified only when the password goes from unset to set.
     */
    @Override
    public Task<Void> updatePassword(
    final String newPassword, String verifyCode, int verifyAccountType) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (TextUtils.isEmpty(newPassword)) {
            source.setException(
            new AGCAuthException(
            "password can not be null or empty", AGCAuthException.PASSWORD_IS_EMPTY));
            return source.getTask();
        }

        UpdatePasswordRequest request = new UpdatePasswordRequest();
        request.setAccessToken(getAccessToken());
        request.setNewPassword(newPassword);
        request.setVerifyCode(verifyCode);
        request.setProvider(verifyAccountType);

        authRequester
        .sendUpdateRequest(request, ResetPasswordResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<ResetPasswordResponse>() {
            @Override
            public void onSuccess(ResetPasswordResponse response) {
                if (response.isSuccess()) {
                    // For example, passwordSetted 0 becomes 1 and a notification is sent. If it
                    // was already 1, nothing changes and the task simply succeeds.
                    if (passwordSetted == 0) {
                        setPasswordSetted(true);
                        AGConnectAuthImpl authImpl =
                        (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                        authImpl
                        .getUserStateManager()
                        .notifyUserChanged(AGConnectDefaultUser.this);
                    }
                    source.setResult(null);
                } else {
                    source.setException(new AGCAuthException(response));
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });

        return source.getTask();
    }

    @Override
    public Task<Void> updatePhone(String countryCode, final String phoneNumber, String verifyCode) {
        return updatePhone(countryCode, phoneNumber, verifyCode, null);
    }

    /**
     * The locale-less overload passes null. Only the verify code is checked locally; the formatted
     * phone is sent as built.
     */
    @Override
    public Task<Void> updatePhone(
    String countryCode, final String phoneNumber, String verifyCode, Locale locale) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // This formatted value is what gets stored, so after success getPhone returns the
        // country-code form rather than the raw number passed in.
        final String formattedPhone = AuthUtils.formatPhoneAccount(countryCode, phoneNumber);

        if (TextUtils.isEmpty(verifyCode)) {
            source.setException(
            new AGCAuthException(
            "verify code can not be null or empty", AGCAuthException.PHONE_VERIFICATION_IS_EMPTY));
            return source.getTask();
        }

        UpdateAccountRequest request = new UpdateAccountRequest();
        request.setAccessToken(getAccessToken());
        request.setNewPhone(formattedPhone);
        request.setNewVerifyCode(verifyCode);
        request.setLang(AuthUtils.localeToString(locale));

        authRequester
        .sendUpdateRequest(request, ResetPasswordResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<ResetPasswordResponse>() {
            @Override
            public void onSuccess(ResetPasswordResponse response) {
                if (response.isSuccess()) {
                    AGConnectDefaultUser.this.phone = formattedPhone;
                    providerInfoStore.setPhone(formattedPhone);
                    AGConnectAuthImpl authImpl =
                    (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                    authImpl.getUserStateManager().notifyUserChanged(AGConnectDefaultUser.this);
                    source.setResult(null);
                } else {
                    AGCAuthException exception = new AGCAuthException(response);
                    source.setException(exception);
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });

        return source.getTask();
    }

    /**
     * A successful reply overwrites six cached fields, nulls included, and then notifies. The task
     * result is the extra object from the response, not this user.
     */
    @Override
    public Task<AGConnectUserExtra> getUserExtra() {
        final TaskCompletionSource<AGConnectUserExtra> source = new TaskCompletionSource<>();
        UserExtraRequest request = new UserExtraRequest();
        request.setAccessToken(getAccessToken());
        authRequester
        .sendQueryRequest(request, UserExtraResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<UserExtraResponse>() {
            @Override
            public void onSuccess(UserExtraResponse response) {
                if (response.isSuccess()) {
                    displayName = response.getDisplayName();
                    photoUrl = response.getPhotoUrl();
                    emailVerified = response.getEmailVerified();
                    passwordSetted = response.getPasswordSetted();
                    email = response.getEmail();
                    phone = response.getPhone();
                    AGConnectAuthImpl authImpl =
                    (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                    authImpl.getUserStateManager().notifyUserChanged(AGConnectDefaultUser.this);
                    source.setResult(response.getUserExtra());
                } else {
                    AGCAuthException exception = new AGCAuthException(response);
                    source.setException(exception);
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });

        return source.getTask();
    }

    /**
     * Unlike link, a null or unsupported credential fails the task instead of throwing. On success
     * the reply becomes a new user, whose state is copied into this one with TOKEN_UPDATED, so
     * callers keep the same user object with fresh tokens.
     */
    @Override
    public Task<SignInResult> reauthenticate(final AGConnectAuthCredential credential) {
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();

        if (credential == null) {
            source.setException(new IllegalArgumentException("credential null"));
            return source.getTask();
        }

        ReauthenticateRequest credentialRequest =
        new ReauthenticateRequest(agConnectInstance);
        credentialRequest.setAccessToken(getAccessToken());
        // The AutoCreateAuthCredential check comes before BaseCredential, so a credential that is
        // both goes through the auto-create path.
        if (credential instanceof AutoCreateAuthCredential) {
            ((AutoCreateAuthCredential) credential).applyToCredentialRequest(credentialRequest);
        } else if (credential instanceof BaseCredential) {
            ((BaseCredential) credential).applyToCredentialRequest(credentialRequest);
        } else {
            source.setException(new IllegalArgumentException("credential type error"));
            return source.getTask();
        }

        authRequester
        .sendRequest(credentialRequest, ReauthenticateResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<ReauthenticateResponse>() {
            @Override
            public void onSuccess(ReauthenticateResponse response) {
                if (response.isSuccess()) {
                    // The reply is passed as a CredentialSignInResponse, so provider, email and
                    // phone are resolved just as they are at sign-in.
                    AGConnectDefaultUser result =
                    AGConnectDefaultUser.fromSignInResponse(response, credential);
                    copyFrom(result, TokenSnapshot.State.TOKEN_UPDATED);
                    source.setResult(new SignInResultImpl(AGConnectDefaultUser.this));
                } else {
                    source.setException(new AGCAuthException(response));
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });

        return source.getTask();
    }

    /**
     * Returns null when the holder has no token yet; callers place that null into their requests
     * as it is.
     */
    public String getAccessToken() {
        return tokenService != null ? tokenService.getToken() : null;
    }

    public String getRefreshToken() {
        return tokenService != null ? tokenService.getRefreshToken() : null;
    }

    /**
     * The token holder and provider store are shared with result, not copied. agConnectInstance
     * and authRequester stay from this object, so result does not need to be initialized. The
     * given state is passed on to the notification.
     */
    public void copyFrom(AGConnectDefaultUser result, TokenSnapshot.State state) {
        anonymous = result.anonymous;
        uid = result.uid;
        displayName = result.displayName;
        photoUrl = result.photoUrl;
        email = result.email;
        emailVerified = result.emailVerified;
        phone = result.phone;
        providerId = result.providerId;
        passwordSetted = result.passwordSetted;
        tokenService = result.tokenService;
        providerInfoStore = result.providerInfoStore;

        AGConnectAuthImpl authImpl =
        (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
        authImpl.getUserStateManager().notifyUserChanged(this, state);
    }

    /**
     * The credential's provider is always set, so build() uses it instead of the provider in the
     * user info. For a password credential on the email provider, or a verify-code credential on
     * the phone provider, the credential's token replaces the email or phone from the user info.
     */
    public static AGConnectDefaultUser fromSignInResponse(
    CredentialSignInResponse response, AGConnectAuthCredential credential) {
        Builder builder =
        new Builder()
        .setUserInfo(response.getUserInfo())
        .setAccessToken(response.getAccessToken())
        .setRefreshToken(response.getRefreshToken())
        .setProvider(credential.getProvider())
        .setProviders(response.getProviders());

        // 12: 邮箱, 11: 手机
        if (credential.getProvider() == AGConnectAuthCredential.Email_Provider
        && credential instanceof PasswordCredential) {
            String email = ((PasswordCredential) credential).getToken();
            builder.setEmail(email);
        } else if (credential.getProvider() == AGConnectAuthCredential.Phone_Provider
        && credential instanceof VerifyCodeCredential) {
            String phone = ((VerifyCodeCredential) credential).getToken();
            builder.setPhone(phone);
        }

        return builder.build();
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes defines the parcel layout that readFromParcel must follow. A null
     * provider list writes a null Bundle, which the reader skips.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anonymous ? 1 : 0);
        dest.writeString(uid);
        dest.writeString(displayName);
        dest.writeString(photoUrl);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(providerId);
        dest.writeInt(emailVerified);
        dest.writeInt(passwordSetted);

        Bundle data = null;
        if (providerInfoStore.getProviders() != null) {
            data = new Bundle();
            // Copied into an ArrayList because putSerializable needs a Serializable value; the
            // maps inside must be serializable for the write to succeed.
            data.putSerializable("ProviderInfo", new ArrayList<>(providerInfoStore.getProviders()));
        }
        dest.writeBundle(data);
        dest.writeParcelable(tokenService, flags);
    }

    /**
     * Parcels written without the emailVerified/passwordSetted ints fail the first read. The
     * second read starts again where this object begins, skips both, and they stay 0.
     */
    private AGConnectDefaultUser(Parcel in) {
        // The position is saved so the fallback can rewind to where this user begins, not to the
        // start of the parcel.
        int start = in.dataPosition();
        // 先假设字段有 emailVerified/passwordSetted读取
        // 如果抛异常，重新读取，passwordSetted/emailVerified按默认值处理。
        try {
            readFromParcel(in, false);
        } catch (Exception e) {
            Logger.d(TAG, "less 1.3.0.xxx, ignore emailVerified/passwordSetted");
            in.setDataPosition(start);
            readFromParcel(in, true);
        }
    }

    /**
     * The order of reads must match writeToParcel exactly. Reading starts at the parcel's current
     * position, so the user may sit inside a Bundle or after other values.
     */
    private void readFromParcel(Parcel in, boolean ignoreNewFields) {
        // Any stored value other than 1 reads as false.
        anonymous = in.readInt() == 1;
        uid = in.readString();
        displayName = in.readString();
        photoUrl = in.readString();
        email = in.readString();
        phone = in.readString();
        providerId = in.readString();

        // In the fallback pass the next value read is the Bundle, which is how the older layout
        // lines up.
        emailVerified = ignoreNewFields ? 0 : in.readInt();
        passwordSetted = ignoreNewFields ? 0 : in.readInt();

        Bundle data = in.readBundle(Bundle.class.getClassLoader());
        if (data != null) {
            Serializable providers = data.getSerializable("ProviderInfo");
            // An unchecked cast; a stored value that is not an ArrayList throws
            // ClassCastException, which in the first pass leads to the retry.
            providerInfoStore.setProviders((ArrayList) providers);
        }

        // A parcel that held no token holder still yields a usable empty one, so token getters
        // keep a non-null object.
        tokenService = in.readParcelable(SecureTokenService.class.getClassLoader());
        if (tokenService == null) {
            tokenService = new SecureTokenService();
        }
    }

    /**
     * The credential is applied to the request before the access token is set. On success the
     * provider store grows by the returned entry, and email, phone and password flags are updated
     * from it. The state manager is notified before the result is built.
     */
    private void linkCredential(
    final TaskCompletionSource<SignInResult> source, final AGConnectAuthCredential credential) {
        LinkRequest request = new LinkRequest(agConnectInstance);
        if (credential instanceof AutoCreateAuthCredential) {
            ((AutoCreateAuthCredential) credential).applyToLoginRequest(request);
        } else if (credential instanceof BaseCredential) {
            ((BaseCredential) credential).applyToLoginRequest(request);
        } else {
            throw new IllegalArgumentException("credential type error");
        }
        request.setAccessToken(getAccessToken());

        authRequester
        .sendRequest(request, LinkResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<LinkResponse>() {
            @Override
            public void onSuccess(LinkResponse response) {
                if (response.isSuccess()) {
                    // 增加的更多信息
                    if (anonymous) {
                        // An anonymous user takes its whole profile from the linked provider and
                        // stops being anonymous. Keys missing from the map leave those fields
                        // null.
                        updateFromProviderInfo(response.getProviderUserInfo());
                    }
                    providerInfoStore.addProvider(response.getProviderUserInfo());

                    Map<String, String> userInfo = response.getProviderUserInfo();

                    // The email and phone updates below, and the password flag, run only when the
                    // reply names a provider.
                    if (userInfo != null && userInfo.containsKey("provider")) {
                        String provider = userInfo.get("provider");
                        if (String.valueOf(AGConnectAuthCredential.Email_Provider)
                        .equals(provider)) {
                            String emailValue = userInfo.get("email");
                            // Linking by email marks it verified only when the reply carries a
                            // non-empty email address.
                            if (!TextUtils.isEmpty(emailValue)) {
                                email = emailValue;
                                setEmailVerified(true);
                            }
                        } else if (String.valueOf(AGConnectAuthCredential.Phone_Provider)
                        .equals(provider)) {
                            String phoneValue = userInfo.get("phone");
                            if (!TextUtils.isEmpty(phoneValue)) {
                                phone = phoneValue;
                            }
                        }

                        // The password flag is set only when the linked credential carried a
                        // non-empty password; it is never cleared here.
                        if ((credential instanceof BaseCredential)
                        && !TextUtils.isEmpty(((BaseCredential) credential).getPassword())) {
                            setPasswordSetted(true);
                        }
                    }

                    // 内部通知
                    AGConnectAuthImpl authImpl =
                    (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                    authImpl.getUserStateManager().notifyUserChanged(
                    AGConnectDefaultUser.this);
                    // The result wraps the user held by the state manager, which may be a
                    // different object from this one.
                    SignInResultImpl signInResult =
                    new SignInResultImpl(authImpl.getUserStateManager().getUser());

                    source.setResult(signInResult);
                } else {
                    AGCAuthException exception = new AGCAuthException(response);
                    source.setException(exception);
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });
    }

    /**
     * Every listed field is overwritten, so a key missing from the map sets that field to null.
     */
    private void updateFromProviderInfo(Map<String, String> userInfo) {
        anonymous = false;
        displayName = userInfo.get("displayName");
        photoUrl = userInfo.get("photoUrl");
        email = userInfo.get("email");
        phone = userInfo.get("phone");
        providerId = userInfo.get("provider");
    }

    /**
     * On success the provider entry is removed under its decimal-string key. Unlinking email also
     * clears the email and its verified flag, and unlinking phone clears the phone. The password
     * flag is then rechecked.
     */
    private void unlinkProvider(final TaskCompletionSource<SignInResult> source, final int provider) {
        UnlinkRequest request = new UnlinkRequest();
        request.setProvider(provider);
        request.setAccessToken(getAccessToken());

        authRequester
        .sendRequest(request, UnlinkResponse.class)
        .addOnSuccessListener(
        TaskExecutors.immediate(),
        new OnSuccessListener<UnlinkResponse>() {
            @Override
            public void onSuccess(UnlinkResponse response) {
                if (response.isSuccess()) {
                    providerInfoStore.removeProvider(String.valueOf(provider));
                    if (provider == AGConnectAuthCredential.Email_Provider) {
                        email = null;
                        setEmailVerified(false);
                    }
                    if (provider == AGConnectAuthCredential.Phone_Provider) {
                        phone = null;
                    }
                    // This runs after removeProvider so the check sees the list without the
                    // unlinked provider.
                    resetPasswordSettedIfUnlinked();
                    AGConnectAuthImpl authImpl =
                    (AGConnectAuthImpl) agConnectInstance.getService(AGConnectAuth.class);
                    authImpl.getUserStateManager().notifyUserChanged(
                    AGConnectDefaultUser.this);
                    SignInResultImpl signInResult =
                    new SignInResultImpl(authImpl.getUserStateManager().getUser());

                    source.setResult(signInResult);
                } else {
                    AGCAuthException exception = new AGCAuthException(response);
                    source.setException(exception);
                }
            }
        })
        .addOnFailureListener(
        TaskExecutors.immediate(),
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });
    }

    // 邮箱和手机都已解绑时，密码视为未设置
    private void resetPasswordSettedIfUnlinked() {
        if (providerInfoStore.findProvider(String.valueOf(AGConnectAuthCredential.Email_Provider)) == null
        && providerInfoStore.findProvider(String.valueOf(AGConnectAuthCredential.Phone_Provider)) == null) {
            setPasswordSetted(false);
        }
    }

    /**
     * Collects sign-in data and applies it in build() in a fixed precedence: user info overrides
     * the uid, explicit email and phone override the user info, and an explicit provider overrides
     * the user info's provider.
     */
    public static class Builder {

        private boolean anonymous = false;
        private String uid;
        private String email;
        private String phone;
        /**
         * -1 means no provider was given; build() then falls back to the provider in the user
         * info.
         */
        private int provider = -1;
        private List<Map<String, String>> providers;
        private UserInfo userInfo;
        private TokenInfo accessToken;
        private TokenInfo refreshToken;

        public Builder setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setAccessToken(TokenInfo accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setRefreshToken(TokenInfo refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder setProvider(int provider) {
            this.provider = provider;
            return this;
        }

        public Builder setProviders(List<Map<String, String>> providers) {
            this.providers = providers;
            return this;
        }

        /**
         * For example, an anonymous user with no provider and no user info gets providerId "-1".
         * With user info and provider -1, the user info's provider is used instead.
         */
        public AGConnectDefaultUser build() {
            AGConnectDefaultUser defaultUser = new AGConnectDefaultUser();
            defaultUser.anonymous = anonymous;

            if (uid != null) {
                defaultUser.uid = uid;
            }
            // Anonymous users get the provider here, so it is set even without user info; user
            // info, when present, overwrites it below.
            if (anonymous) {
                defaultUser.providerId = String.valueOf(provider);
            }
            if (userInfo != null) {
                // This replaces any uid given through setUid, because user info is applied
                // afterwards.
                defaultUser.uid = userInfo.getUid();
                defaultUser.displayName = userInfo.getDisplayName();
                defaultUser.photoUrl = userInfo.getPhotoUrl();
                defaultUser.email = userInfo.getEmail();
                defaultUser.phone = userInfo.getPhone();
                int providerValue = provider == -1 ? userInfo.getProvider() : provider;
                defaultUser.providerId = String.valueOf(providerValue);
                defaultUser.emailVerified = userInfo.getEmailVerified();
                defaultUser.passwordSetted = userInfo.getPasswordSetted();
            }
            if (email != null) {
                defaultUser.email = email;
            }
            if (phone != null) {
                defaultUser.phone = phone;
            }
            if (providers != null) {
                // The store gets its own copy, so later changes to the caller's list do not reach
                // the user.
                defaultUser.providerInfoStore.setProviders(new ArrayList<Map<String, String>>(providers));
            }
            // Both tokens are required; with only one, the empty default holder stays, and
            // getToken then fails with NULL_TOKEN.
            if (accessToken != null && refreshToken != null) {
                defaultUser.tokenService = new SecureTokenService(accessToken, refreshToken);
            }

            return defaultUser;
        }
    }
}
