/*
 * Collects a game player's details and turns them, together with the request's app and cp ids,
 * into a JSON extraData string sent under HWGame_Provider beside the token. Both apply paths pass
 * the request itself to buildExtraJson, because appId and cpId are read from it rather than stored
 * here. Unlike the other credentials, this one has no constructor without autoCreateUser.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.BaseRequest;
import com.huawei.agconnect.auth.internal.server.request.CredentialRequest;
import com.huawei.agconnect.auth.internal.server.request.LoginRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCredential extends AutoCreateAuthCredential {


    private String token;

    private String playerId;

    private String displayName;

    private String imageUrl;

    private int playerLevel;

    private String timestamp;

    private String unionId;

    private String openId;

    private String accessToken;

    private String openIdSign;

    /**
     * Parameter order differs from field order: autoCreateUser sits between timestamp and openId,
     * and openId comes before unionId.
     */
    public GameCredential(String token, String playerId, String displayName, String imageUrl, int playerLevel,
        String timestamp, boolean autoCreateUser, String openId, String unionId, String accessToken, String openIdSign) {
        this.token = token;
        this.playerId = playerId;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
        this.playerLevel = playerLevel;
        this.timestamp = timestamp;
        this.autoCreateUser = autoCreateUser;
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.openIdSign = openIdSign;
    }

    @Override
    public int getProvider() {
        return HWGame_Provider;
    }

    @Override
    public void applyToCredentialRequest(CredentialRequest credentialReq) {
        credentialReq.setProvider(HWGame_Provider);
        credentialReq.setToken(token);
        // Extra data is set only when the request is also a BaseRequest; otherwise only the
        // provider and token are filled and extra data is left untouched.
        if (credentialReq instanceof BaseRequest) {
            String extraData = buildExtraJson((BaseRequest) credentialReq);
            credentialReq.setExtraData(extraData);
        }
    }


    @Override
    public void applyToLoginRequest(LoginRequest loginReq) {
        loginReq.setProvider(HWGame_Provider);
        loginReq.setToken(token);
        // The cast here is unguarded, so this path requires loginReq to be a BaseRequest or it
        // throws ClassCastException.
        String extraData = buildExtraJson((BaseRequest) loginReq);
        loginReq.setExtraData(extraData);
    }

    /**
     * Builds one JSON object with eleven keys: appId and cpId are read from req at call time and
     * the rest come from fields. With org.json, a null string value leaves its key out, while
     * playerLevel is always present as a number. A JSONException yields null, which setExtraData
     * then receives.
     */
    private String buildExtraJson(BaseRequest req) {
        String extraData = null;
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put("appId", req.getAppId());
            extraJson.put("cpId", req.getCpId());
            extraJson.put("ts", timestamp);
            extraJson.put("playerId", playerId);
            extraJson.put("playerLevel", playerLevel);
            extraJson.put("displayName", displayName);
            extraJson.put("imageUrl", imageUrl);
            extraJson.put("openId", openId);
            extraJson.put("unionId", unionId);
            extraJson.put("accessToken", accessToken);
            extraJson.put("openIdSign", openIdSign);
            extraData = extraJson.toString();
        } catch (JSONException exception) {
            extraData = null;
        }
        return extraData;
    }
}
