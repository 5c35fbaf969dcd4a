package com.huawei.agconnect.cloud.database;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * Configuration of a specific {@link CloudDBZone}.
 *
 */
public class CloudDBZoneConfig {

    /**
     * TAG
     */
    private static final String TAG = "CloudDBZoneConfig";

    /**
     * CloudDBZone naming regulations
     */
    private static final Pattern NATURAL_STORE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{0,19}$");

    /**
     * CloudDBZone's min capacity
     */
    private static final long CLOUDDBZONE_SIZE_MIN = 1048576;

    /**
     * CloudDBZone's default capacity.
     */
    private static final long CLOUDDBZONE_SIZE_DEFAULT = 100 * 1024 * 1024;

    /**
     * CloudDBZone's unlimited limitation.
     */
    private static final long CLOUDDBZONE_SIZE_UNLIMITED = -1;

    /**
     * CloudDBZone's max name length
     */
    private static final int CLOUDDBZONE_NAME_MAX_LENGTH = 20;

    /**
     * String factory for empty string.
     */
    private static final String EMPTY_STRING = "";

    /**
     * KEY's max length
     */
    private static final int KEY_MAX_LENGTH = 128;

    /**
     * Invalid native address.
     */
    private static final long INVALID_ADDRESS = 0;

    /**
     * Handle of native {@link NSConfig}
     */
    private long nativeHandle = INVALID_ADDRESS;

    /**
     * Logical object synchronization attribute
     */
    private CloudDBZoneSyncProperty syncProperty;

    /**
     * Access attribute
     */
    private CloudDBZoneAccessProperty accessProperty;

    /**
     * Corresponding {@link CloudDBZone} name.
     */
    private String cloudDBZoneName;

    /**
     * Persistence option.
     */
    private boolean isPersistenceEnabled;

    /**
     * Encrypted key.
     */
    private String dbEncryptedKey;

    /**
     * Encrypted rekey.
     */
    private String dbEncryptedReKey;

    /**
     * Encryption option.
     */
    private boolean isEncrypted;

    /**
     * Cloud db zone size.
     */
    private long nsCapacity;

    /**
     * SyncProperty enum
     */
    public enum CloudDBZoneSyncProperty {
        /**
         * Store cloud data locally.
         */
        CLOUDDBZONE_LOCAL_ONLY(1),

        /**
         * Stored cloud data in the cloud-side cache.
         */
        CLOUDDBZONE_CLOUD_CACHE(2);

        /**
         * Value of {@link CloudDBZoneSyncProperty}
         */
        private final int value;

        /**
         * The value is the integer passed to and read back from the native layer, so changing an
         * existing number changes stored configurations.
         */
        CloudDBZoneSyncProperty(int value) {
            this.value = value;
        }

        /**
         * Convert native-side value to a {@link CloudDBZoneSyncProperty}
         *
         * @param value Native-side value.
         * @return {@link CloudDBZoneSyncProperty}
         */
        static CloudDBZoneSyncProperty valueOf(int value) {
            // Only 1 and 2 are recognised. Any other native value yields null instead of throwing,
            // and the caller keeps that null.
            switch (value) {
                case 1:
                    return CLOUDDBZONE_LOCAL_ONLY;
                case 2:
                    return CLOUDDBZONE_CLOUD_CACHE;
                default:
                    return null;
            }
        }

        /**
         * Obtain the Value of {@link CloudDBZoneSyncProperty}
         *
         * @return Value of enum.
         */
        int getValue() {
            return value;
        }
    }

    /**
     * Access Attribute enum.
     */
    public enum CloudDBZoneAccessProperty {
        /**
         * Public access.
         */
        CLOUDDBZONE_PUBLIC(1);

        /**
         * Value of {@link CloudDBZoneAccessProperty}
         */
        private final int value;

        CloudDBZoneAccessProperty(int value) {
            this.value = value;
        }

        /**
         * Convert native-side value to a {@link CloudDBZoneAccessProperty}
         *
         * @param value Native-side value.
         * @return {@link CloudDBZoneAccessProperty}
         */
        static CloudDBZoneAccessProperty valueOf(int value) {
            // Only 1 maps to an access property. Every other value returns null rather than
            // throwing.
            switch (value) {
                case 1:
                    return CLOUDDBZONE_PUBLIC;
                default:
                    return null;
            }
        }

        /**
         * Obtain the Value of {@link CloudDBZoneAccessProperty}
         *
         * @return Value of enum.
         */
        int getValue() {
            return value;
        }
    }

    /**
     * Constructor of {@link CloudDBZoneConfig}
     *
     * @param cloudDBZoneName Corresponding cloudDBZone name
     * @param syncProperty Object synchronization attribute.
     * @param accessProperty Object access attribute.
     */
    public CloudDBZoneConfig(@NonNull String cloudDBZoneName, @NonNull CloudDBZoneSyncProperty syncProperty, @NonNull CloudDBZoneAccessProperty accessProperty) {
        // All three checks run before any field is assigned, so a rejected argument never leaves a
        // half-filled config.
        CloudDBHelper.checkNotNull(cloudDBZoneName, "The name of CloudDBZone must not be null.");
        CloudDBHelper.checkNotNull(syncProperty, "CloudDBZoneSyncProperty must not be null.");
        CloudDBHelper.checkNotNull(accessProperty, "CloudDBZoneAccessProperty must not be null.");
        checkInput(cloudDBZoneName);
        this.cloudDBZoneName = cloudDBZoneName;
        this.syncProperty = syncProperty;
        this.accessProperty = accessProperty;
        // Defaults for the public constructor: persistence on, no encryption, and a capacity of
        // 100 MiB (100 * 1024 * 1024 = 104857600 bytes).
        this.isPersistenceEnabled = true;
        this.dbEncryptedKey = EMPTY_STRING;
        this.dbEncryptedReKey = EMPTY_STRING;
        this.isEncrypted = false;
        this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
    }

    /**
     * Constructor of {@link CloudDBZoneConfig}
     *
     * @param cloudDBZoneName Corresponding cloudDBZone name
     * @param syncProperty Object synchronization attribute.
     * @param accessProperty Object access attribute.
     */
    private CloudDBZoneConfig(String cloudDBZoneName, int syncProperty, int accessProperty) {
        // Builds a config from native integers without validating the name. Unknown values leave
        // syncProperty or accessProperty null. The other fields keep Java defaults: persistence
        // false, capacity 0, and null key strings.
        this.cloudDBZoneName = cloudDBZoneName;
        this.syncProperty = CloudDBZoneSyncProperty.valueOf(syncProperty);
        this.accessProperty = CloudDBZoneAccessProperty.valueOf(accessProperty);
    }

    /**
     * Check input.
     *
     * @param name Source {@link CloudDBZone} name.
     */
    private void checkInput(String name) {
        // A valid name has 1 to 20 characters, a letter first and then letters or digits only. For
        // example, "zone1" passes, "1zone" fails, and a 21-character name fails.
        if (CloudDBHelper.isNullOrEmpty(name) || name.length() > CLOUDDBZONE_NAME_MAX_LENGTH || !isCloudDBZoneNameValid(name)) {
            throw new IllegalArgumentException("CloudDBZone name is invalid.");
        }
    }

    /**
     * Check whether {@link CloudDBZone}'s name with the specification.
     *
     * @param name Source CloudDBZone name.
     * @return true if it goes up to standards. else otherwise.
     */
    private boolean isCloudDBZoneNameValid(String name) {
        return NATURAL_STORE_NAME.matcher(name).matches();
    }

    /**
     * Obtain integer value of {@link CloudDBZoneSyncProperty}
     *
     * @return integer value as parameter transit.
     */
    int getSyncPropertyValue() {
        // Throws NullPointerException if syncProperty is null, which only the int-based
        // constructor can produce.
        return syncProperty.getValue();
    }

    /**
     * Obtain integer value of {@link CloudDBZoneAccessProperty}
     *
     * @return integer value as parameter transit.
     */
    int getAccessPropertyValue() {
        return accessProperty.getValue();
    }

    /**
     * Obtain {@link CloudDBZone} name of current {@link CloudDBZoneConfig}
     *
     * @return name of {@link CloudDBZone}
     */
    public String getCloudDBZoneName() {
        return cloudDBZoneName;
    }

    /**
     * Obtain {@link CloudDBZoneSyncProperty}
     *
     * @return {@link CloudDBZoneSyncProperty}
     */
    public CloudDBZoneSyncProperty getSyncProperty() {
        return syncProperty;
    }

    /**
     * Obtain {@link CloudDBZoneAccessProperty}
     *
     * @return {@link CloudDBZoneAccessProperty}
     */
    public CloudDBZoneAccessProperty getAccessProperty() {
        return accessProperty;
    }

    /**
     * Obtain Persistence.
     *
     * @return true if persistence is enable, otherwise false.
     */
    public boolean getPersistenceEnabled() {
        return isPersistenceEnabled;
    }

    /**
     * Obtain Capacity.
     *
     * @return Capacity of {@link CloudDBZone}
     */
    public long getCapacity() {
        return nsCapacity;
    }

    /**
     * Obtain encryption flag.
     *
     * @return true if encrypted.
     */
    public boolean isEncrypted(){
        return isEncrypted;
    }

    /**
     * Enable or disable {@link CloudDBZone} persistence.
     *
     * @param isEnabled flag.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
        this.isPersistenceEnabled = isEnabled;
    }

    /**
     * Set Encryption key.
     *
     * @param key Key used to encrypt the {@link CloudDBZone}
     * @param reKey Rekey of the {@link CloudDBZone}
     */
    public void setEncryptedKey(String key, String reKey) {
        // With no key, a rekey is rejected. Only the flag is cleared here, so any key and rekey
        // strings stored earlier stay in their fields.
        if (CloudDBHelper.isNullOrEmpty(key)) {
            if (!CloudDBHelper.isNullOrEmpty(reKey)) {
                throw new IllegalArgumentException("Invalid parameters: key is null, but rekey is not null.");
            }
            this.isEncrypted = false;
            return;
        }
        // A null rekey is stored as an empty string, so the length check below and the stored
        // value never see null.
        reKey = reKey == null ? "" : reKey;
        // The limit counts chars, not encoded bytes. A key of exactly 128 chars is accepted.
        if (key.length() > KEY_MAX_LENGTH || reKey.length() > KEY_MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid parameters: length of key or rekey exceeds range of 128.");
        }
        this.dbEncryptedKey = key;
        this.dbEncryptedReKey = reKey;
        this.isEncrypted = true;
    }

    /**
     * Set the zone size of {@link CloudDBZone}
     * @param capacity Expected size
     */
    public void setCapacity(long capacity) {
        // Capacity is only accepted while persistence is enabled, so call
        // setPersistenceEnabled(true) first. Disabling persistence afterwards does not reset the
        // capacity.
        if(!isPersistenceEnabled){
            throw new IllegalArgumentException("Not support setCapacity with persistence disabled.");
        }

        // -1 means unlimited and is kept. Any other value below 1 MiB (1048576) falls back to the
        // 100 MiB default with only a warning. For example, 512000 becomes 104857600, -1 stays -1,
        // and -2 becomes 104857600.
        if (capacity < CLOUDDBZONE_SIZE_MIN && capacity != CLOUDDBZONE_SIZE_UNLIMITED) {
            Log.w(TAG, "setCapacity: Capacity out of range.");
            nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
        } else {
            nsCapacity = capacity;
        }
    }

    /**
     * Use the information in the current configuration to generate the corresponding native configuration.
     *
     * @return Handle of native {@link NSConfig}
     */
    long generateCloudDBZoneConfig() {
        // Each call replaces the stored handle without destroying the previous one, so destroy()
        // frees only the most recent handle.
        nativeHandle = nativeCreateNSConfig(this);
        return nativeHandle;
    }

    /**
     * Release native {@link NSConfig} related resources
     */
    void destroy() {
        // After the first call the handle is 0, so repeated calls make no native call.
        if (nativeHandle != INVALID_ADDRESS) {
            nativeDestroy(nativeHandle);
        }
        nativeHandle = INVALID_ADDRESS;
    }

    /**
     * Creates a {@link NSConfig} in the native layer.
     *
     * @param config Current {@link CloudDBZoneConfig}
     * @return Handle of Native configuration {@link NSConfig}
     */
    private native long nativeCreateNSConfig(CloudDBZoneConfig config);

    /**
     * Destroy the {@link NSConfig} in the native layer.
     *
     * @param nativeHandle Handle of Native configuration {@link NSConfig}
     */
    private native void nativeDestroy(long nativeHandle);
}
