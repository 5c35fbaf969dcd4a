package com.huawei.agconnect.auth;

/**
 * 获取用户额外信息，如创建时间和最后一次登录时间
 */
public interface AGConnectUserExtra {

    /**
     * 获取用户创建时间
     * @return 创建时间
     */
    String getCreateTime();

    /**
     * 获取用户最后登录时间
     * @return 最后登录时间
     */
    String getLastSignInTime();
}
