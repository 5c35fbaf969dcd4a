/*
 * Account-and-password credential: the account is kept as the token, and password plus verifyCode
 * are packed into a JSON extraData string, all sent under Email_Provider. It extends
 * BaseCredential directly, so no autoCreateUser flag is set here. buildExtraData runs afresh for
 * each request filled.
 */
package com.huawei.agconnect.auth.internal.credential;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordCredential extends BaseCredential {
    private static final String TAG = PasswordCredential.class.getSimpleName();

    private String token;

    public PasswordCredential(String account, String password, String verifyCode) {
        this.token = account;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    public int getProvider() {
        return Email_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        credentialReq.setProvider(Email_Provider);
        credentialReq.setToken(token);
        credentialReq.setExtraData(buildExtraData());
    }

    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(Email_Provider);
        loginReq.setToken(token);
        loginReq.setExtraData(buildExtraData());
    }

    /**
     * Produces an object with keys password and verifyCode. A null field drops its key, so with
     * only a password set the result holds just that one key. On JSONException the error is logged
     * and the object built so far is still returned, so the result is never null.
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

    public String getToken() {
        return token;
    }
}
