/*
 * Static helpers for the auth code: a locale as a language_country string, a phone account in
 * "+code-number" form, and lookup of the registered AuthApi component for a provider id.
 */
package com.huawei.agconnect.auth.internal.util;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.api.AuthApi;

import java.util.List;
import java.util.Locale;

/**
 * Internal utils.
 */
public class AuthUtils {

    /**
     * Convert locale to string.
     *
     * @param locale Locale
     * @return locale string
     */
    public static String localeToString(Locale locale) {
        // A locale with no country is replaced by the system default, which is the first entry of
        // the default LocaleList on Android 7.0 and later; Locale.US gives "en_US".
        Locale targetLocale =
            locale != null && !TextUtils.isEmpty(locale.getCountry()) ? locale : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0)
                : Locale.getDefault());
        return targetLocale.getLanguage() + "_" + targetLocale.getCountry();
    }

    /**
     * Format phone number to international standard.
     * eg: +countryCode-phoneNumber
     *
     * @param countryCode phone country code
     * @param phoneNumber phone number
     * @return format phone
     */
    public static String formatPhoneAccount(String countryCode, String phoneNumber) {
        // The "+" is added only when missing: ("86", "12345") and ("+86", "12345") both give
        // "+86-12345"; a null code is concatenated as "null".
        String extendedCountryCode = countryCode != null && !countryCode.startsWith("+") ? "+" + countryCode : countryCode;
        return extendedCountryCode + "-" + phoneNumber;
    }

    public static AuthApi findAuthApi(int provider) {
        List<String> names = AGConnectApi.getInstance().getComponents(AuthApi.class);
        AuthApi result = null;
        // The first component whose providerId matches is returned; null objects are skipped, and
        // null results when nothing matches.
        for (String name : names) {
            AuthApi api = AGConnectApi.getInstance().getObject(AuthApi.class, name);
            if (api != null && api.providerId() == provider) {
                result = api;
                break;
            }
        }
        return result;
    }
}
