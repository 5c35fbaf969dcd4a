/*
 * Keeps a user's linked sign-in providers as string maps, each identified by its "provider" entry;
 * adding replaces any entry with the same id, and the email and phone setters only edit an entry
 * that already exists for their provider.
 */
package com.huawei.agconnect.auth.internal.user;

import android.text.TextUtils;

import com.huawei.agconnect.auth.AGConnectAuthCredential;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User info provider info.
 */
class ProviderList {
    private List<Map<String, String>> providers;

    List<Map<String, String>> getProviders() {
        return providers;
    }

    void setProviders(List<Map<String, String>> providers) {
        this.providers = providers;
    }

    void addProvider(Map<String, String> provider) {
        // The map must not be null; a map with no "provider" value removes nothing, so several
        // such maps can pile up.
        String providerId = provider.get("provider");
        if (providerId != null) {
            removeProvider(providerId);
        }
        if (providers == null) {
            providers = new ArrayList<>();
        }
        providers.add(provider);
    }

    void removeProvider(String provider) {
        Map<String, String> providerInfo = findProvider(provider);
        if (providers != null && providerInfo != null) {
            providers.remove(providerInfo);
        }
    }

    Map<String, String> findProvider(String providerId) {
        Map<String, String> providerInfo = null;
        if (providerId != null && providers != null) {
            for (Map<String, String> provider : providers) {
                // Comparing from the id side means maps with no "provider" entry do not throw; the
                // first match wins.
                if (providerId.equals(provider.get("provider"))) {
                    providerInfo = provider;
                    break;
                }
            }
        }
        return providerInfo;
    }

    void setEmail(String email) {
        putProviderField(AGConnectAuthCredential.Email_Provider, "email", email);
    }

    void setPhone(String phone) {
        putProviderField(AGConnectAuthCredential.Phone_Provider, "phone", phone);
    }

    private void putProviderField(int provider, String key, String value) {
        // The int constant is turned into its decimal string to match the stored id; with no entry
        // for that provider the value is dropped and no entry is created.
        Map<String, String> providerInfo = findProvider(String.valueOf(provider));
        if (providerInfo != null && !TextUtils.isEmpty(key)) {
            providerInfo.put(key, value);
        }
    }
}
