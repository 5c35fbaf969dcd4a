/*
 * Fills credential and login requests under Phone_Provider with the token from getToken and a JSON
 * extraData of password and verifyCode. It extends BaseCredential directly and has no
 * autoCreateUser setting. Both apply methods set the same provider, token and extra data, each
 * built fresh on the call.
 */
package com.huawei.agconnect.auth.internal.credential;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;
import com.huawei.agconnect.auth.internal.util.AuthUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification-code login, provider 11. The token is derived from countryCode and phoneNumber rather
 * than stored.
 */
public class VerifyCodeCredential extends BaseCredential {
    private static final String TAG = VerifyCodeCredential.class.getSimpleName();

    private String countryCode;

    private String phoneNumber;

    /**
     * password and verifyCode go into BaseCredential's package-private fields, so getPassword on
     * the base class returns this password.
     */
    public VerifyCodeCredential(String countryCode, String phoneNumber, String password, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    public int getProvider() {
        return Phone_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        credentialReq.setProvider(Phone_Provider);
        credentialReq.setToken(getToken());
        credentialReq.setExtraData(buildExtraData());
    }

    @Override
    public void applyToLoginRequest(LoginRequest accountLoginReq) {
        accountLoginReq.setProvider(Phone_Provider);
        accountLoginReq.setToken(getToken());
        accountLoginReq.setExtraData(buildExtraData());
    }


    /**
     * Builds the same JSON as PasswordCredential: keys password and verifyCode, where a null value
     * leaves its key out. A JSONException is only logged, so a string is still returned.
     */
    private String buildExtraData() {
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("password", password);
            extraJson.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException when generateExtraData.");
        }

        return extraJson.toString();
    }

    /**
     * Computed on every call with countryCode as the first argument and phoneNumber as the second, the
     * same order as VerifyCodeClient's country code and phone number.
     */
    public String getToken() {
        return AuthUtils.formatPhoneAccount(countryCode, phoneNumber);
    }

}
