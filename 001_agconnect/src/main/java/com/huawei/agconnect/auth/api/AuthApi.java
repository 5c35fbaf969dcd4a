package com.huawei.agconnect.auth.api;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.api.Api;

/**
 * 第三方登录授权API。
 *
 */
public interface AuthApi extends Api {
    /**
     * 获取第三方登录授权。
     * @param context 执行上下文。
     * @param connectInstance AGC实例。
     * @param listener 获得授权的回调。您可以使用listener获取第三方登录授权。
     */
    void login(Activity context, AGConnectInstance connectInstance, AuthLoginListener listener);

    /**
     * 第三方登录注销。
     */
    void logout();

    /**
     * 第三方登录标识。
     * @return int providerId。
     */
    int providerId();
}
