package com.huawei.agconnect.config;

import android.content.Context;

import com.huawei.agconnect.common.api.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The options of an AGConnectInstance, read from the app's assets/agconnect-services.json. A value
 * is found by its path of keys, such as "client/app_id"; a leading "/" is ignored.
 */
public class AGConnectServicesConfig {
    /**
     * The name of the options file in the app's assets.
     */
    public static final String FILE_NAME = "agconnect-services.json";

    private static final String TAG = "AGConnectServicesConfig";

    private final JSONObject json;

    private final String identifier;

    public AGConnectServicesConfig(JSONObject json, String identifier) {
        this.json = json;
        this.identifier = identifier;
    }

    /**
     * The options of the default instance, read from the context's assets; empty when the file is
     * missing or unreadable.
     */
    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject json = new JSONObject();
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "cannot read " + FILE_NAME + ": " + e.getMessage());
        }
        return new AGConnectServicesConfig(json, "DEFAULT_INSTANCE");
    }

    /**
     * The name of the instance these options belong to.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * The value at the path, as a string, or null when there is none.
     */
    public String getString(String path) {
        String[] keys = (path.startsWith("/") ? path.substring(1) : path).split("/");
        JSONObject node = json;
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        Object value = node.opt(keys[keys.length - 1]);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
