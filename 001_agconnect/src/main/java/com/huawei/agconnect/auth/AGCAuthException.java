/*
 * Defines the auth error type and the integer codes it carries. The codes fall into three separate
 * ranges: 1 to 8, 100 to 112, and nine-digit values starting at 203817223. One constructor copies
 * both the message and the code from an AuthResponse's ret. The other takes them directly, and
 * getMsgByCode supplies fixed text for a few validation codes. PhoneUser.verifyPhoneUser returns
 * some of these codes as its check result, so a caller can turn that result into an exception with
 * a readable message.
 */
package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.network.response.AuthResponse;
import com.huawei.agconnect.exception.AGCException;

public class AGCAuthException extends AGCException {

    /**
     * Small codes describe sign-in and token state. New constants must use a free number, because
     * all matching, including getMsgByCode, is done on the number alone.
     */
    public static final int NULL_TOKEN = 1; // No token found.
    public static final int NOT_SIGN_IN = 2; // Not signed in.
    public static final int USER_LINKED = 3; // Provider is already linked to a user.
    public static final int USER_UNLINKED = 4; // Provider is not linked to the user.
    public static final int ALREADY_SIGN_IN_USER =
            5; // A user has been signed-in. You cannot sign this user in again.
    /**
     * These two codes have different values but map to the same message in getMsgByCode. PhoneUser
     * returns the phone one, 7, when its verify code is empty.
     */
    public static final int EMAIL_VERIFICATION_IS_EMPTY = 6;
    public static final int PHONE_VERIFICATION_IS_EMPTY = 7;
    public static final int GET_ACCESS_TOKEN_ERROR = 8;


    /**
     * The 100 range sits apart from both the small codes and the nine-digit codes.
     */
    public static final int USER_CANCEL = 100;
    public static final int AUTH_MODE_NOT_SUPPORTED = 101;
    public static final int GET_MAIN_ACTIVITY_ERROR = 102;
    public static final int INIT_GOOGLE_CLIENT_ERROR = 103;
    public static final int GOOGLE_ACCOUNT_IDTOKEN_ERROR = 104;
    public static final int FACEBOOK_ACCOUNT_TOKEN_ERROR = 105;
    public static final int WECHAT_ACCOUNT_GET_PARA_ERROR = 106;
    public static final int QQ_ACCOUNT_GET_PARA_ERROR = 107;
    public static final int QQ_ACCOUNT_RETURN_ERROR = 108;
    public static final int QQ_ACCOUNT_CANCEL = 109;
    public static final int WEIBO_ACCOUNT_GET_PARA_ERROR = 110;
    public static final int WEIBO_ACCOUNT_RETURN_ERROR = 111;
    public static final int WEIBO_ACCOUNT_CANCEL = 112;

    /**
     * Of the nine-digit codes, only this one, INVALID_PHONE and PASSWORD_IS_EMPTY get text from
     * getMsgByCode. For every other code, getMsgByCode returns an empty string.
     */
    public static final int INVALID_EMAIL = 203817223;
    public static final int INVALID_PHONE = 203817224;
    public static final int GET_UID_ERROR = 203817728;
    public static final int UID_PRODUCTID_NOT_MATCH = 203817729;
    public static final int GET_USER_INFO_ERROR = 203817730;
    public static final int AUTH_METHOD_NOT_SUPPORT = 203817732;
    public static final int PRODUCT_STATUS_ERROR = 203817744;
    public static final int PASSWORD_VERIFICATION_CODE_OVER_LIMIT = 203817811;
    public static final int INVALID_TOKEN = 203817984;
    public static final int INVALID_ACCESS_TOKEN = 203817985;
    public static final int INVALID_REFRESH_TOKEN = 203817986;
    // Token does not match the product id.
    public static final int TOKEN_AND_PRODUCTID_NOT_MATCH = 203817987;
    // Authentication mode is disabled.
    public static final int AUTH_METHOD_IS_DISABLED = 203817988;
    public static final int FAIL_TO_GET_THIRD_USER_INFO = 203817989;
    public static final int FAIL_TO_GET_THIRD_USER_UNION_ID = 203817990;
    public static final int ACCESS_TOKEN_OVER_LIMIT = 203817991;
    public static final int FAIL_TO_USER_LINK = 203817992;
    public static final int FAIL_TO_USER_UNLINK = 203817993;
    public static final int ANONYMOUS_SIGNIN_OVER_LIMIT = 203818019;
    public static final int INVALID_APPID = 203818020;
    public static final int INVALID_APPSECRET = 203818021;
    public static final int GET_QQ_USERINFO_ERROR = 203818023;
    public static final int QQINFO_RESPONSE_IS_NULL = 203818024;
    public static final int GET_QQ_UID_ERROR = 203818025;
    public static final int PASSWORD_VERIFY_CODE_ERROR = 203818032;
    public static final int GOOGLE_RESPONSE_NOT_EQUAL_APPID = 203818033;
    public static final int SIGNIN_USER_STATUS_ERROR = 203818036;
    public static final int SIGNIN_USER_PASSWORD_ERROR = 203818037;
    public static final int PROVIDER_USER_HAVE_BEEN_LINKED = 203818038; // Provider user has been linked.
    public static final int PROVIDER_HAVE_LINKED_ONE_USER = 203818039; // Provider has linked a user.
    public static final int FAIL_GET_PROVIDER_USER = 203818040;
    public static final int CANNOT_UNLINK_ONE_PROVIDER_USER = 203818041;
    public static final int VERIFY_CODE_INTERVAL_LIMIT = 203818048;
    public static final int VERIFY_CODE_EMPTY = 203818049;
    public static final int VERIFY_CODE_LANGUAGE_EMPTY = 203818050;
    public static final int VERIFY_CODE_RECEIVER_EMPTY = 203818051;
    public static final int VERIFY_CODE_ACTION_ERROR = 203818052;
    public static final int VERIFY_CODE_TIME_LIMIT = 203818053;
    public static final int ACCOUNT_PASSWORD_SAME = 203818064;
    public static final int PASSWORD_STRENGTH_LOW = 203818065;
    public static final int UPDATE_PASSWORD_ERROR = 203818066;
    public static final int PASSWORD_SAME_AS_BEFORE = 203818067;
    public static final int PASSWORD_IS_EMPTY = 203818068;
    public static final int PASSWORD_TOO_LONG = 203818071;
    public static final int SENSITIVE_OPERATION_TIMEOUT = 203818081;
    /**
     * This constant holds the same value as SENSITIVE_OPERATION_TIMEOUT, 203818081. A code
     * comparison cannot tell the two apart, and a switch may list only one of them as a case.
     */
    public static final int SENSITIVE_OPERATION_NEED_REAUTHENTICATE = 203818081;
    public static final int ACCOUNT_HAVE_BEEN_REGISTERED = 203818082; // Account has been registered.
    public static final int UPDATE_ACCOUNT_ERROR = 203818084;
    public static final int USER_NOT_REGISTERED = 203818087;
    public static final int VERIFY_CODE_ERROR = 203818129;
    public static final int USER_HAVE_BEEN_REGISTERED = 203818130;
    public static final int REGISTER_ACCOUNT_IS_EMPTY = 203818132;
    public static final int VERIFY_CODE_FORMAT_ERROR = 203818134;
    public static final int VERIFY_CODE_AND_PASSWORD_BOTH_NULL = 203818135;
    public static final int SEND_EMAIL_FAIL = 203818240;
    public static final int SEND_MESSAGE_FAIL = 203818241;
    public static final int CONFIG_LOCK_TIME_ERROR = 203818261;

    /**
     * Both resp and its ret must be non-null. Otherwise the call to getRet() or getMsg() throws
     * NullPointerException while the arguments to super are being evaluated.
     */
    public AGCAuthException(AuthResponse resp) {
        super(resp.getRet().getMsg(), resp.getRet().getCode());
    }

    /**
     * Used for locally raised errors. It pairs with getMsgByCode(code) when fixed text exists for
     * the code.
     */
    public AGCAuthException(String msg, int code) {
        super(msg, code);
    }

    /**
     * Six codes map to fixed English text. Every other code returns an empty string, not null. For
     * example, getMsgByCode(INVALID_TOKEN) gives "", while getMsgByCode(2) gives "no user signed
     * in".
     */
    public static String getMsgByCode(int code) {
        switch (code) {
            case INVALID_EMAIL:
                return "email can not be null or empty";
            case INVALID_PHONE:
                return "countrycode and phone can not be null or empty";
            case EMAIL_VERIFICATION_IS_EMPTY:
                return "verify code can not be null or empty";
            case PHONE_VERIFICATION_IS_EMPTY:
                return "verify code can not be null or empty";
            case PASSWORD_IS_EMPTY:
                return "password can not be null or empty";
            case NOT_SIGN_IN:
                return "no user signed in";
            default:
                return "";
        }
    }
}
