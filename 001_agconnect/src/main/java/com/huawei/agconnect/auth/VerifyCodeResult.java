package com.huawei.agconnect.auth;

/**
 * 验证码结果。
 *
 */
public class VerifyCodeResult {
    /**
     * Both values are stored exactly as the strings passed in. No parsing, unit conversion or null
     * check happens here.
     */
    private String shortestInterval;
    private String validityPeriod;

    /**
     * 验证码结果构造。
     *
     * @param shortestInterval 可以用来请求下一个验证码的最短时间间隔。
     * @param validityPeriod 验证码的有效期
     */
    public VerifyCodeResult(String shortestInterval, String validityPeriod) {
        this.shortestInterval = shortestInterval;
        this.validityPeriod = validityPeriod;
    }

    /**
     * 获取最短的间隔长度。
     *
     * @return 可以用来请求下一个验证码的最短时间间隔。
     */
    public String getShortestInterval() {
        return shortestInterval;
    }

    /**
     * 获取有效时长。
     *
     * @return 验证码的有效期。
     */
    public String getValidityPeriod() {
        return validityPeriod;
    }
}
