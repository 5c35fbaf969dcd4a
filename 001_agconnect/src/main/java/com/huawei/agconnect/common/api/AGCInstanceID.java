/*
 * Supplies an app instance ID and its creation time, taking them from the AaidServiceWrapper when
 * it reports available and otherwise from a local "aaid" PreferenceStore through AaidGenerator;
 * deleteAAID follows the same split.
 */
package com.huawei.agconnect.common.api;

import android.content.Context;

import com.huawei.agconnect.credential.obs.AaidGenerator;
import com.huawei.agconnect.credential.obs.AaidServiceWrapper;
import com.huawei.agconnect.credential.obs.PreferenceStore;

public class AGCInstanceID {

    private final AaidServiceWrapper wrapper;

    private final PreferenceStore preferences;

    private AGCInstanceID(Context context) {
        wrapper = new AaidServiceWrapper(context);
        preferences = new PreferenceStore(context, "aaid");
    }

    public static AGCInstanceID getInstance(Context context) {
        // Each call builds a new object with its own wrapper and store.
        return new AGCInstanceID(context);
    }

    public String getId() {
        if (wrapper.isAvailable()) {
            return wrapper.getId();
        }
        return AaidGenerator.getOrCreateId(preferences);
    }

    public long getCreationTime() {
        if (wrapper.isAvailable()) {
            return wrapper.getCreationTime();
        }
        try {
            if (!preferences.contains("creationTime")) {
                // When no creation time is stored, getId is called before the read; any exception
                // along the way yields 0.
                getId();
            }
            return preferences.getLong("creationTime");
        } catch (Exception e) {
            // ignores silently
            return 0;
        }
    }

    public void deleteAAID() {
        if (wrapper.isAvailable()) {
            wrapper.deleteId();
            return;
        }
        // Both keys are removed together, and only when an id is stored.
        if (preferences.contains("aaid")) {
            preferences.remove("aaid");
            preferences.remove("creationTime");
        }
    }
}
