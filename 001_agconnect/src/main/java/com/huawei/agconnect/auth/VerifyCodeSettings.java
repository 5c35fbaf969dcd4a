package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.util.AuthUtils;

import java.util.Locale;

/**
 * 验证码设置。
 *
 */
public class VerifyCodeSettings {
    /**
     * 用户注册和登录。
     *
     */
    public static final int ACTION_REGISTER_LOGIN = 1001;

    /**
     * 重置用户密码。
     *
     */
    public static final int ACTION_RESET_PASSWORD = 1002;

    private int action;
    private String lang;
    private int sendInterval;

    /**
     * Private, so instances come only from Builder.build(), which turns the locale into a string
     * first.
     */
    private VerifyCodeSettings(int action, String lang, int sendInterval) {
        this.action = action;
        this.lang = lang;
        this.sendInterval = sendInterval;
    }

    /**
     * 创建一个新的构建器。
     *
     * @return 新的构建器。
     */
    public static VerifyCodeSettings.Builder newBuilder() {
        return new VerifyCodeSettings.Builder();
    }

    /**
     * 获取操作类型。
     *
     * @return 用户注册/登录或者重置密码。
     */
    public int getAction() {
        return action;
    }

    /**
     * 获取语言类型。
     *
     * @return 模板语言。
     */
    public String getLang() {
        return lang;
    }

    /**
     * Get the interval for sending verification codes.
     *
     * @return 发送验证码间隔。
     */
    public int getSendInterval() {
        return sendInterval;
    }

    /**
     * 验证码设置构造器。
     *
     */
    public static class Builder {
        /**
         * Defaults to 0 if action() is never called, and 0 matches neither ACTION_REGISTER_LOGIN
         * nor ACTION_RESET_PASSWORD.
         */
        private int action;
        private Locale locale;
        /**
         * Stays 0 unless sendInterval() is called. The builder applies no range check to this
         * value.
         */
        private int sendInterval = 0;

        /**
         * 设置用户注册/登录或者重置密码。
         *
         * @param action See {@link VerifyCodeSettings#ACTION_REGISTER_LOGIN},
         * and {@link VerifyCodeSettings#ACTION_RESET_PASSWORD}.
         * @return 构建器自己。
         */
        public Builder action(int action) {
            this.action = action;
            return this;
        }

        /**
         * 设置语言类型。
         *
         * @param locale 模板的语言。
         * @return 构建器自己。
         */
        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Set the interval for sending verification codes.
         *
         * @param sendInterval 发送验证码间隔。
         * @return 构建器自己。
         */
        public Builder sendInterval(int sendInterval) {
            this.sendInterval = sendInterval;
            return this;
        }

        /**
         * 使用此生成器中包含的值初始化一个新实例。
         *
         * @return 用于验证码设置的初始化实例。
         */
        public VerifyCodeSettings build() {
            // The locale is converted once here through AuthUtils.localeToString. If locale() was
            // never called, null is what gets converted. Values are copied at build time, so later
            // builder calls do not change an instance already built.
            return new VerifyCodeSettings(this.action, AuthUtils.localeToString(this.locale), this.sendInterval);
        }
    }

    /**
     * 请求短信/邮箱验证码回调方法
     *
     */
    public interface OnVerifyCodeCallBack {
        /**
         * 验证码请求成功的回调。
         *
         * @param shortestInterval 可以用来请求下一个验证码的最短时间间隔。
         * @param validityPeriod 验证码的有效期
         */
        void onVerifySuccess(String shortestInterval, String validityPeriod);

        /**
         * 验证码请求失败的回调。
         *
         * @param e 将返回一个异常对象。您可以通过异常对象获取错误码。
         */
        void onVerifyFailure(Exception e);
    }
}
