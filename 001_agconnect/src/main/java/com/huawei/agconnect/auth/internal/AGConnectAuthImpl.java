/*
 * Runs every sign-in path of the auth module: third-party login through AuthApi components found
 * at runtime, credential sign-in, anonymous sign-in, email and phone sign-up, sign-out, user
 * deletion, password reset and verification code requests. Each remote operation builds a request,
 * sends it through the shared AuthRequestClient, and moves the response into a
 * TaskCompletionSource whose Task the caller receives. The signed-in user lives in one
 * CurrentUserHolder: successful sign-ins store the new user and notify with SIGNED_IN, while
 * sign-out and deletion clear it with SIGNED_OUT. Third-party login is callback driven: the
 * provider's listener hands over a credential, which then goes through credential sign-in.
 */
package com.huawei.agconnect.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.EmailUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;
import com.huawei.agconnect.auth.internal.server.AuthRequestClient;
import com.huawei.agconnect.auth.internal.server.request.AnonymousSignInRequest;
import com.huawei.agconnect.auth.internal.server.request.CredentialSignInRequest;
import com.huawei.agconnect.auth.internal.server.request.DeleteUserRequest;
import com.huawei.agconnect.auth.internal.server.request.EmailSignUpRequest;
import com.huawei.agconnect.auth.internal.server.request.ResetPasswordRequest;
import com.huawei.agconnect.auth.internal.server.request.SignOutRequest;
import com.huawei.agconnect.auth.internal.server.response.AnonymousSignInResponse;
import com.huawei.agconnect.auth.internal.server.response.CredentialSignInResponse;
import com.huawei.agconnect.auth.internal.server.response.DeleteUserResponse;
import com.huawei.agconnect.auth.internal.server.response.ResetPasswordResponse;
import com.huawei.agconnect.auth.internal.server.response.SignOutResponse;
import com.huawei.agconnect.auth.internal.server.response.SignUpResponse;
import com.huawei.agconnect.auth.internal.credential.AutoCreateAuthCredential;
import com.huawei.agconnect.auth.internal.credential.BaseCredential;
import com.huawei.agconnect.auth.internal.util.AuthUtils;
import com.huawei.agconnect.auth.internal.token.CurrentUserHolder;
import com.huawei.agconnect.auth.internal.token.TokenNotifier;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.common.api.AAID;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * AGC 验证模块实现类。
 *
 */
@Singleton
public class AGConnectAuthImpl extends AGConnectAuth {
    /**
     * AGC instance passed to every request, to the helper objects and to login providers, so all
     * of them target the same app configuration.
     */
    private final AGConnectInstance connectInstance;
    /**
     * Single holder of the current user; getCurrentUser reads from it and every sign-in, sign-out
     * and delete writes to it.
     */
    private final CurrentUserHolder userStateManager;
    /**
     * Sends all sign-in, sign-up, sign-out, delete and reset requests; each caller turns the
     * response into a task result.
     */
    private final AuthRequestClient authRequestClient;
    /**
     * Handles verification code requests; both requestVerifyCode overloads delegate to it
     * unchanged.
     */
    private final VerifyCodeClient verifyCodeRequester;

    /**
     * AGConnectAuth构造函数。
     * @param context 执行上下文（保留）。
     * @param connectInstance  AGC实例
     */
    public AGConnectAuthImpl(Context context, AGConnectInstance connectInstance) {
        // The context argument is not stored; only the instance is kept, and the three helpers are
        // built once here from that same instance.
        this.connectInstance = connectInstance;
        this.userStateManager = new CurrentUserHolder(connectInstance);
        this.authRequestClient = new AuthRequestClient(connectInstance);
        this.verifyCodeRequester = new VerifyCodeClient(connectInstance);
    }

    /**
     * 获取用户身份持有者。
     *
     * @return 当前用户的持有者。
     *
     */
    public CurrentUserHolder getUserStateManager() {
        // Returns the live holder, so callers who change it change the state this class reads.
        return userStateManager;
    }

    @Override
    public List<Integer> getSupportedAuthList() {
        // Resolves each registered AuthApi component by name and collects its providerId; names
        // that resolve to null are skipped, so the list can be shorter than the component list and
        // is empty when none are registered.
        List<String> names = AGConnectApi.getInstance().getComponents(AuthApi.class);
        List<Integer> providerIds = new ArrayList<>();
        for (String authInterface : names) {
            AuthApi api = AGConnectApi.getInstance().getObject(AuthApi.class, authInterface);
            if (api != null) {
                providerIds.add(api.providerId());
            }
        }
        return providerIds;
    }

    @Override
    public Task<SignInResult> signIn(final Activity context, int authMode) {
        // The returned task is completed later by the loginListener callbacks and stays pending
        // until the provider calls one of them.
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        // authMode selects a provider through AuthUtils.findAuthApi; an unknown mode fails the
        // task at once with AUTH_MODE_NOT_SUPPORTED instead of throwing.
        AuthApi authApi = AuthUtils.findAuthApi(authMode);
        if (authApi == null) {
            source.setException(new AGCAuthException("this login mode not supported",
                AGCAuthException.AUTH_MODE_NOT_SUPPORTED));
            return source.getTask();
        }
        AuthLoginListener loginListener = new AuthLoginListener() {
            @Override
            public void loginSuccess(AGConnectAuthCredential credential) {
                // Any current user, anonymous or not, is signed out before the new credential is
                // used, so signIn(credential) does not reject it with ALREADY_SIGN_IN_USER;
                // signOut also calls logout on every registered provider.
                if (getCurrentUser() != null) {
                    signOut();
                }
                // Copies the outcome of credential sign-in, result or exception, into the outer
                // source so the caller sees a single task.
                signIn(credential)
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
                // Cancellation is reported as a failure carrying USER_CANCEL, so callers can tell
                // it apart from provider errors passed through loginFailure.
                AGCAuthException exception = new AGCAuthException("login cancel by user", AGCAuthException.USER_CANCEL);
                source.setException(exception);
            }

            @Override
            public void loginFailure(Exception exception) {
                source.setException(exception);
            }
        };
        // The provider receives the caller's Activity and this instance; from here on, completion
        // depends only on the listener above.
        authApi.login(context, connectInstance, loginListener);
        return source.getTask();
    }

    @Override
    public Task<SignInResult> signIn(final AGConnectAuthCredential credential) {
        // A null credential throws synchronously rather than failing the task.
        if (credential == null) {
            throw new IllegalArgumentException("credential null");
        }
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        // Only a non-anonymous current user blocks this; an anonymous user may sign in with a
        // credential, and the new user then replaces it in the holder.
        if (getCurrentUser() != null && !getCurrentUser().isAnonymous()) {
            source.setException(new AGCAuthException("already sign in a user", AGCAuthException.ALREADY_SIGN_IN_USER));
        } else {
            signInWithCredential(credential, source);
        }
        return source.getTask();
    }

    @Override
    public Task<SignInResult> signInAnonymously() {
        TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        // Calling this while already anonymous returns the existing user without a request; a
        // non-anonymous user gets ALREADY_SIGN_IN_USER; only with no user is a request sent.
        if (getCurrentUser() != null) {
            if (getCurrentUser().isAnonymous()) {
                source.setResult(new SignInResultImpl(getCurrentUser()));
            } else {
                source.setException(new AGCAuthException("already sign in a user",
                    AGCAuthException.ALREADY_SIGN_IN_USER));
            }
        } else {
            signInAnonymouslyInternal(source);
        }
        return source.getTask();
    }

    @Override
    public Task<Void> deleteUser() {
        // The task fails with NOT_SIGN_IN when no user is held; see deleteUserRemote.
        return deleteUserRemote();
    }

    @Override
    public void signOut() {
        // The remote request goes first because signOutRemote reads the tokens from the held user;
        // clearing the holder first would send nothing. Its result is not awaited, so local state
        // is cleared whatever the server answers.
        if (getCurrentUser() != null) {
            signOutRemote();
            userStateManager.setUserAndNotify(null, TokenSnapshot.State.SIGNED_OUT);
        }
        // Every registered provider's logout runs, even when no user was signed in.
        for (String authInterface : AGConnectApi.getInstance().getComponents(AuthApi.class)) {
            AuthApi authApi = AGConnectApi.getInstance().getObject(AuthApi.class, authInterface);
            if (authApi != null) {
                authApi.logout();
            }
        }
    }

    @Override
    public AGConnectUser getCurrentUser() {
        return userStateManager.getUser();
    }

    @Override
    public void addTokenListener(OnTokenListener listener) {
        // Listeners are kept by the TokenNotifier obtained through getInstance, not by this
        // object.
        TokenNotifier.getInstance().addListener(listener);
    }

    @Override
    public void removeTokenListener(OnTokenListener listener) {
        TokenNotifier.getInstance().removeListener(listener);
    }

    @Override
    public Task<SignInResult> createUser(final EmailUser emailUser) {
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        // The source already exists, but a null user throws instead of failing the task.
        if (emailUser == null) {
            throw new IllegalArgumentException("emailUser null");
        }
        // verifyEmailUser returns 0 when the input is acceptable; any other value is an error
        // code, turned into an AGCAuthException with its matching message, and no request is sent.
        int ret = emailUser.verifyEmailUser(false);
        if (ret != 0) {
            String message = AGCAuthException.getMsgByCode(ret);
            source.setException(new AGCAuthException(message, ret));
            return source.getTask();
        }
        // Email sign-up passes null for the phone field; the phone overload below passes null for
        // the email field instead.
        EmailSignUpRequest request =
                new EmailSignUpRequest(
                        connectInstance,
                        emailUser.getEmail(),
                        null,
                        emailUser.getPassword(),
                        emailUser.getVerifyCode());
        authRequestClient
            .sendRequest(request, SignUpResponse.class)
            .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<SignUpResponse>() {
                @Override
                public void onSuccess(SignUpResponse response) {
                    // A response that arrives but reports failure becomes an AGCAuthException
                    // built from it; transport errors reach the failure listener below instead.
                    if (response.isSuccess()) {
                        AGConnectDefaultUser user =
                            new AGConnectDefaultUser.Builder()
                                .setUserInfo(response.getUserInfo())
                                .setEmail(emailUser.getEmail())
                                .setAccessToken(response.getAccessToken())
                                .setRefreshToken(response.getRefreshToken())
                                .setProvider(AGConnectAuthCredential.Email_Provider)
                                .setProviders(response.getProviders())
                                .build();
                        // The user is stored and listeners notified before the result is set, so
                        // the SignInResult wraps the user read back from the holder.
                        userStateManager.setUserAndNotify(user, TokenSnapshot.State.SIGNED_IN);
                        SignInResultImpl result = new SignInResultImpl(getCurrentUser());
                        source.setResult(result);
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
    public Task<SignInResult> createUser(final PhoneUser phoneUser) {
        // As with email, the source exists before the null check, yet a null user throws instead
        // of failing the task.
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        if (phoneUser == null) {
            throw new IllegalArgumentException("phoneUser null");
        }
        // A nonzero code from verifyPhoneUser fails the task with that code and its message, and
        // no request is sent.
        int ret = phoneUser.verifyPhoneUser(false);
        if (ret != 0) {
            String message = AGCAuthException.getMsgByCode(ret);
            source.setException(new AGCAuthException(message, ret));
            return source.getTask();
        }
        // Kept in a final local so the success callback can put the phone number on the new user.
        final String phone = phoneUser.getPhone();
        // Phone sign-up uses the same EmailSignUpRequest type, with null in the email position and
        // the phone number in the phone position.
        EmailSignUpRequest request =
                new EmailSignUpRequest(
                        connectInstance, null, phone, phoneUser.getPassword(), phoneUser.getVerifyCode());
        authRequestClient
            .sendRequest(request, SignUpResponse.class)
            .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<SignUpResponse>() {
                @Override
                public void onSuccess(SignUpResponse response) {
                    if (response.isSuccess()) {
                        AGConnectDefaultUser user =
                            new AGConnectDefaultUser.Builder()
                                .setUserInfo(response.getUserInfo())
                                .setPhone(phone)
                                .setAccessToken(response.getAccessToken())
                                .setRefreshToken(response.getRefreshToken())
                                .setProvider(AGConnectAuthCredential.Phone_Provider)
                                .setProviders(response.getProviders())
                                .build();
                        // Stored and notified before completing, the same order as the email path.
                        userStateManager.setUserAndNotify(user, TokenSnapshot.State.SIGNED_IN);
                        SignInResultImpl result = new SignInResultImpl(getCurrentUser());
                        source.setResult(result);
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

    private void signInWithCredential(
        final AGConnectAuthCredential credential, final TaskCompletionSource<SignInResult> source) {
        CredentialSignInRequest request = new CredentialSignInRequest(connectInstance);
        // Auto-create credentials apply their fields and also set the flag as 1 for true or 0 for
        // false; other BaseCredential types only apply their fields; any other implementation
        // throws IllegalArgumentException, which escapes from signIn before any task is returned.
        if (credential instanceof AutoCreateAuthCredential) {
            ((AutoCreateAuthCredential) credential).applyToCredentialRequest(request);
            request.setAutoCreateUser(((AutoCreateAuthCredential) credential).isAutoCreate() ? 1 : 0);
        } else if (credential instanceof BaseCredential) {
            ((BaseCredential) credential).applyToCredentialRequest(request);
        } else {
            throw new IllegalArgumentException("credential type error");
        }
        authRequestClient
            .sendRequest(request, CredentialSignInResponse.class)
            .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<CredentialSignInResponse>() {
                @Override
                public void onSuccess(CredentialSignInResponse response) {
                    if (response.isSuccess()) {
                        // The user is built from both the response and the credential, then stored
                        // with SIGNED_IN before the result is set.
                        AGConnectDefaultUser user = AGConnectDefaultUser.fromSignInResponse(response, credential);
                        userStateManager.setUserAndNotify(user, TokenSnapshot.State.SIGNED_IN);
                        SignInResultImpl result = new SignInResultImpl(getCurrentUser());
                        source.setResult(result);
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

    private void signInAnonymouslyInternal(final TaskCompletionSource<SignInResult> source) {
        AnonymousSignInRequest anonymousSignInRequest = new AnonymousSignInRequest(connectInstance);
        // The anonymous request carries the anonymous provider and the device AAID as its token.
        anonymousSignInRequest.setProvider(AGConnectAuthCredential.Anonymous);
        anonymousSignInRequest.setToken(AAID.INSTANCE.getId());
        authRequestClient
            .sendRequest(anonymousSignInRequest, AnonymousSignInResponse.class)
            .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<AnonymousSignInResponse>() {
                @Override
                public void onSuccess(AnonymousSignInResponse response) {
                    if (response.isSuccess()) {
                        // Only the anonymous flag, uid, tokens and provider are set; unlike
                        // sign-up, no user info or provider list is taken from the response.
                        AGConnectDefaultUser user =
                            new AGConnectDefaultUser.Builder()
                                .setAnonymous(true)
                                .setUid(response.getUid())
                                .setAccessToken(response.getAccessToken())
                                .setRefreshToken(response.getRefreshToken())
                                .setProvider(AGConnectAuthCredential.Anonymous)
                                .build();
                        userStateManager.setUserAndNotify(user, TokenSnapshot.State.SIGNED_IN);
                        SignInResultImpl result = new SignInResultImpl(getCurrentUser());
                        source.setResult(result);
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
     * 退出登录。
     */
    private void signOutRemote() {
        // Sends nothing when no user is held; the request task is discarded, so no caller can
        // observe whether the server accepted it.
        if (userStateManager.getUser() != null) {
            SignOutRequest request = new SignOutRequest();
            request.setBodyAccessToken(userStateManager.getUser().getAccessToken());
            request.setRefreshToken(userStateManager.getUser().getRefreshToken());
            authRequestClient.sendRequest(request, SignOutResponse.class);
        }
    }

    /**
     * 删除远端用户。
     *
     * @return 删除远端用户的任务。
     */
    private Task<Void> deleteUserRemote() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (userStateManager.getUser() != null) {
            // Only the access token is sent; the refresh token is not part of this request.
            DeleteUserRequest request = new DeleteUserRequest();
            request.setAccessToken(userStateManager.getUser().getAccessToken());
            authRequestClient
                .sendRequest(request, DeleteUserResponse.class)
                .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<DeleteUserResponse>() {
                    @Override
                    public void onSuccess(DeleteUserResponse response) {
                        // On success the task completes and the holder is then cleared with
                        // SIGNED_OUT; a failed response leaves the user signed in.
                        if (response.isSuccess()) {
                            source.setResult(null);
                            userStateManager.setUserAndNotify(null, TokenSnapshot.State.SIGNED_OUT);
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
        } else {
            // With no user held, the task fails with NOT_SIGN_IN and no request is made.
            String message = AGCAuthException.getMsgByCode(AGCAuthException.NOT_SIGN_IN);
            source.setException(new AGCAuthException(message, AGCAuthException.NOT_SIGN_IN));
        }
        return source.getTask();
    }

    /**
     * 根据邮箱重置密码。
     *
     * @param email 搜索的邮箱地址
     * @param newPassword 新密码
     * @param verifyCode 邮箱验证码
     * @return 任务
     */
    @Override
    public Task<Void> resetPassword(String email, String newPassword, String verifyCode) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        // Checks run in the order email, password, code; the first null or empty one fails the
        // task with its own error code and nothing is sent.
        if (TextUtils.isEmpty(email)) {
            source.setException(new AGCAuthException("email can not be null or empty", AGCAuthException.INVALID_EMAIL));
            return source.getTask();
        }
        if (TextUtils.isEmpty(newPassword)) {
            source.setException(new AGCAuthException("newPassword can not be null or empty",
                AGCAuthException.PASSWORD_IS_EMPTY));
            return source.getTask();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            source.setException(new AGCAuthException("verify code can not be null or empty",
                AGCAuthException.EMAIL_VERIFICATION_IS_EMPTY));
            return source.getTask();
        }
        return resetPasswordRemote(email, newPassword, verifyCode, AGConnectAuthCredential.Email_Provider);
    }

    /**
     * 通过手机号码重置密码。
     *
     * @param countryCode 手机所属国家的国家代码
     * @param phone 搜索的手机号
     * @param newPassword 新密码
     * @param verifyCode 手机验证码
     * @return 任务
     */
    @Override
    public Task<Void> resetPassword(
        String countryCode, String phone, String newPassword, String verifyCode) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        // The phone account is formatted before the checks; this overload checks only the password
        // and code, each with its phone-specific error code.
        String account = AuthUtils.formatPhoneAccount(countryCode, phone);
        if (TextUtils.isEmpty(newPassword)) {
            source.setException(new AGCAuthException("newPassword can not be null or empty",
                AGCAuthException.PASSWORD_IS_EMPTY));
            return source.getTask();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            source.setException(new AGCAuthException("verify code can not be null or empty",
                AGCAuthException.PHONE_VERIFICATION_IS_EMPTY));
            return source.getTask();
        }
        // Passes the phone provider so the account string is sent as a phone account, while the
        // email overload passes the email provider.
        return resetPasswordRemote(account, newPassword, verifyCode, AGConnectAuthCredential.Phone_Provider);
    }

    @Override
    public Task<VerifyCodeResult> requestVerifyCode(String email, VerifyCodeSettings settings) {
        // Any validation of the email and settings happens inside VerifyCodeClient.
        return verifyCodeRequester.requestEmailCode(email, settings);
    }

    @Override
    public Task<VerifyCodeResult> requestVerifyCode(String phoneCountryCode, String phone,
        VerifyCodeSettings settings) {
        // The country code and phone go to VerifyCodeClient unformatted.
        return verifyCodeRequester.requestPhoneCode(phoneCountryCode, phone, settings);
    }

    private Task<Void> resetPasswordRemote(
        String account, String newPassword, String verifyCode, int provider) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        // The constructor takes the code before the new password, the reverse of this method's
        // parameter order.
        ResetPasswordRequest request =
                new ResetPasswordRequest(account, verifyCode, newPassword, provider);
        authRequestClient
            .sendRequest(request, ResetPasswordResponse.class)
            .addOnSuccessListener(
                TaskExecutors.immediate(),
                new OnSuccessListener<ResetPasswordResponse>() {
                    @Override
                    public void onSuccess(ResetPasswordResponse response) {
                        if (response.isSuccess()) {
                            // 当前用户此前未设置密码时，标记为已设置并保存
                            if (getCurrentUser() != null && getCurrentUser().getPasswordSetted() == 0) {
                                AGConnectDefaultUser user = (AGConnectDefaultUser) getCurrentUser();
                                user.setPasswordSetted(true);
                                userStateManager.setUser(user);
                            }
                            // The task succeeds only after the password flag update above, so
                            // listeners see the updated user.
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
}
