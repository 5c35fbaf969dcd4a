package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * AGConnectCloudDB is cloud database instance, used to manage CloudDBZone(s).<br>
 * <br>
 * Use {@link #initialize(Context)} to initialize the AGConnectCloudDB instance.<br>
 * Use {@link #getInstance()} to get the AGConnectCloudDB instance.
 */
public class AGConnectCloudDB {
    private static final String TAG = "AGConnectCloudDB";

    private static final String LIBRARY_NATURALBASE_CLOUD = "naturalbase_cloud_jni";

    private static final int CURRENT_FORMAT_VERSION = 2;

    /**
     * Volatile so the double-checked locking in initialize publishes a fully built instance. It
     * stays null until initialize succeeds.
     */
    private static volatile AGConnectCloudDB sAGConnectCloudDB = null;

    /**
     * Parent directory of the app's database path, set once in initialize. Every zone path is this
     * value plus a separator plus the zone name.
     */
    private static String sDatabasePath = null;

    private static final Object LOCK = new Object();

    /**
     * load naturalbase jni library.
     */
    static {
        try {
            // On API 17 and below these libraries are loaded before the main JNI library. Above
            // that level only the main library is loaded here.
            if (Build.VERSION.SDK_INT <= 17) {
                // on older versions, load naturalbase dependency on demand.
                System.loadLibrary("c_secshared");
                System.loadLibrary("protobuf");
                System.loadLibrary("cryptonb");
                System.loadLibrary("sslnb");
                System.loadLibrary("sqlcipher");
            }
            System.loadLibrary(LIBRARY_NATURALBASE_CLOUD);
        } catch (Throwable throwable) {
            Log.e(TAG, "Load jni library failed for: " + throwable.getMessage());
        }
    }

    /**
     * Enum of event types.
     */
    public enum EventType {
        /**
         * the event type which indicated the user key has changed.
         */
        USER_KEY_CHANGED
    }

    /**
     * Event listener for naturalbase events.
     */
    public interface EventListener {
        /**
         * Listener callback for naturalbase events, called when event occurred.
         *
         * @param eventType indicate the event type
         */
        void onEvent(EventType eventType);
    }

    /**
     * Callback to be invoked when java object cloud database failed to decrypt data which written by another app.
     */
    public interface OnDataEncryptionKeyChangeListener {
        /**
         * Fetch new user key if cloud database failed to decrypt data written by another app.
         *
         * @return true if new user key has been set, false if no new user key has been set.
         */
        boolean needFetchDataEncryptionKey();
    }

    /**
     * This enum define the upgrade process strategies for database migration: CLOUDDBZONE_UPGRADE_FIRST,
     * CLOUDDBZONE_SYNC_DATA_FINISH_FIRST.
     */
    public enum CloudDBZoneUpgradeProcessMode {
        /**
         * Upgrade the database first.
         */
        CLOUDDBZONE_UPGRADE_FIRST(1),

        /**
         * Finish data synchronization first.
         */
        CLOUDDBZONE_SYNC_DATA_FINISH_FIRST(2);

        /**
         * getValue returns this fixed number, not ordinal(), so reordering the constants does not
         * change it.
         */
        private final int mValue;

        CloudDBZoneUpgradeProcessMode(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * value to indicate whether cloud database create object type successfully.
     */
    private volatile boolean isCreateObjectTypeSuccess = false;

    /**
     * value to indicate the handle of cloud database native
     */
    private volatile long mNativeNBHandle = 0;

    /**
     * Creates the instance around the given native handle.
     */
    private AGConnectCloudDB(long nativeNBHandle) {
        this.mNativeNBHandle = nativeNBHandle;
    }

    /**
     * native methods of agconnect cloud db.
     */

    private native void nativeOpenNaturalStore(long connectionHandle, boolean allowToCreate, long cloudDBZoneConfigPtr,
                                               CloudDBZone cloudDBZone, String databasePath, boolean isUseExtendApi)
            throws AGConnectCloudDBException;

    private native void nativeCloseNaturalStore(long connectionHandle, String cloudName) throws AGConnectCloudDBException;

    private native void nativeDeleteNaturalStore(long connectionHandle, String cloudName, String databasePath)
            throws AGConnectCloudDBException;

    private native void nativeCreateObjectType(long connectionHandle, long[] objectTypePtr, long classVersion)
            throws AGConnectCloudDBException;

    private native void nativeGetNaturalStoreConfigs(long connectionHandle, List<CloudDBZoneConfig> cloudDBZoneConfigList)
            throws AGConnectCloudDBException;

    private native static long nativeGetInstance(CertificateService certificateService, String dbName, String dbPath);

    private native void nativeEnableNetwork(long connectionHandle, String cloudName);

    private native void nativeDisableNetwork(long connectionHandle, String cloudName);

    private native void nativeSetUserKey(long connectionHandle, String newKey, String oldKey);

    private native void nativeUpdateDataEncryptionKey(long connectionHandle) throws AGConnectCloudDBException;

    private native static void nativeAddDataEncryptionKeyListener(long connectionHandle,
                                                                  OnDataEncryptionKeyChangeListener listener);

    private native static void nativeAddEventListener(long connectionHandle, EventListener listener);

    /**
     * Initialize the AGConnectCloudDB instance.<br>
     *
     * @param context the application context, must not be null.
     */
    public static void initialize(@NonNull Context context) {
        // The unlocked check skips the lock once initialized. The second check inside the lock
        // stops two threads from both creating a native instance.
        if (sAGConnectCloudDB == null) {
            synchronized (LOCK) {
                if (sAGConnectCloudDB != null) {
                    return;
                }
                // Only checked on the first successful path; once initialized, initialize returns
                // before looking at the context.
                CloudDBHelper.checkNotNull(context, "Context must not be null.");
                // get thw database base path for jni to init obj database
                String databasePath = getDatabasePath(context);

                long nativeNBHandle = nativeGetInstance(new CertificateService(), "2C00SPC800B104", databasePath);
                // A zero handle means native creation failed. The singleton stays null,
                // getInstance keeps returning null, and a later initialize call tries again.
                if (nativeNBHandle == 0) {
                    // nativeGetInstance error, can't operate javaobjectdatabase so early return
                    return;
                }

                // Keeps only the parent directory, e.g. ".../databases/privatedefault" is stored
                // as ".../databases".
                AGConnectCloudDB.sDatabasePath = databasePath.substring(0, databasePath.lastIndexOf(File.separator));
                sAGConnectCloudDB = new AGConnectCloudDB(nativeNBHandle);
            }
        }
    }

    /**
     * Get the AGConnectCloudDB instance.
     * <br>
     *
     * @return AGConnectCloudDB the AGConnectCloudDB instance.
     */
    public static AGConnectCloudDB getInstance() {
        // Null until initialize has succeeded.
        return sAGConnectCloudDB;
    }

    /**
     * Get the database path for java object cloud db.
     *
     * @param context the Application context.
     * @return the database path.
     */
    private static String getDatabasePath(Context context) {
        try {
            // The canonical path is absolute, with symlinks and "." or ".." resolved. An
            // IOException surfaces from initialize as an unchecked IllegalStateException.
            return context.getDatabasePath("privatedefault").getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "getDatabasePath: get database canonical path failed.");
            throw new IllegalStateException("Failed to get database path.");
        }
    }

    /**
     * Open an CloudDBZone for application to access the CloudDBZone data.
     * <br>
     *
     * @param cloudDBZoneConfig the CloudDBZone config, must not be null.
     *                          see {@link CloudDBZoneConfig}
     * @param allowToCreate     true if need to create cloud db when necessary.
     * @return CloudDBZone is the zone accessed.
     * @throws AGConnectCloudDBException if open CloudDBZone failed.
     */
    public CloudDBZone openCloudDBZone(@NonNull CloudDBZoneConfig cloudDBZoneConfig, boolean allowToCreate)
            throws AGConnectCloudDBException {
        // The synchronous open passes false for the extended-API flag; openCloudDBZone2 passes
        // true.
        return innerOpenCloudDBZone(cloudDBZoneConfig, allowToCreate, false);
    }

    /**
     * Open an CloudDBZone in the background for application to access the CloudDBZone data, create zone if
     * allowToCreate is true.
     * <br>
     *
     * @param cloudDBZoneConfig the CloudDBZone config, must not be null.
     *                          see {@link CloudDBZoneConfig}
     * @param allowToCreate     true if need to create zone when necessary.
     * @return Task&lt;CloudDBZone&gt; return the CloudDBZone if open zone success.
     */
    public Task<CloudDBZone> openCloudDBZone2(@NonNull final CloudDBZoneConfig cloudDBZoneConfig, final boolean allowToCreate) {
        // Runs off the calling thread. Exceptions from the open, including
        // AGConnectCloudDBException, are reported through the returned Task instead of being
        // thrown to the caller.
        return Tasks.callInBackground(new Callable<CloudDBZone>() {
            @Override
            public CloudDBZone call() throws Exception {
                return innerOpenCloudDBZone(cloudDBZoneConfig, allowToCreate, true);
            }
        });
    }

    private CloudDBZone innerOpenCloudDBZone(@NonNull CloudDBZoneConfig cloudDBZoneConfig, boolean allowToCreate,
                                             boolean useExtendedApi) throws AGConnectCloudDBException {
        CloudDBHelper.checkNotNull(cloudDBZoneConfig, "Config must not be null.");
        // The combination of local-only sync and persistence disabled is rejected before any
        // native call.
        if (!cloudDBZoneConfig.getPersistenceEnabled()
                && cloudDBZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            throw new IllegalArgumentException("Local only mode must be with persistence enabled.");
        }
        // createObjectType must have succeeded on this instance first. The flag is set only after
        // the native create returns without throwing, and it is never reset.
        if (this.isCreateObjectTypeSuccess) {
            CloudDBZone cloudDBZone = new CloudDBZone(cloudDBZoneConfig);
            Log.d(TAG, "innerOpenCloudDBZone: start open the CloudDBZone.");
            // NFKC folds compatibility forms, e.g. full-width letters, into their plain forms.
            // deleteCloudDBZone builds its path the same way, so both reach the same store for the
            // same name.
            String normalisedPath =
                    Normalizer.normalize(sDatabasePath + File.separator + cloudDBZoneConfig.getCloudDBZoneName(),
                            Normalizer.Form.NFKC);

            try {
                nativeOpenNaturalStore(this.mNativeNBHandle, allowToCreate, cloudDBZoneConfig.generateCloudDBZoneConfig(),
                        cloudDBZone, normalisedPath, useExtendedApi);
            } finally {
                // The native config is destroyed whether the open succeeds or throws.
                cloudDBZoneConfig.destroy();
            }
            return cloudDBZone;
        } else {
            throw new IllegalStateException("Failed to open the CloudDBZone because the object type has not been created.");
        }
    }

    /**
     * Close an CloudDBZone.<br>
     * The zone must have no registered subscriber.
     * <br>
     *
     * @param cloudDBZone the CloudDBZone to be closed; null is ignored.
     * @throws AGConnectCloudDBException if zone can't be closed.
     */
    public void closeCloudDBZone(@Nullable CloudDBZone cloudDBZone)
            throws AGConnectCloudDBException {
        // A null zone and an already closed zone both return quietly instead of throwing.
        if (cloudDBZone == null) {
            Log.w(TAG, "closeCloudDBZone: the zone to be closed is null.");
            return;
        }
        String nsid = cloudDBZone.getID();
        // An empty ID is taken as already closed, so closing twice is a no-op.
        if (CloudDBHelper.isNullOrEmpty(nsid)) {
            Log.w(TAG, "closeCloudDBZone: zone may have been closed.");
            return;
        }
        if (!cloudDBZone.hasSnapshot()) {
            // The native close runs before the Java-side release. If it throws, the zone keeps its
            // ID and resources and can be closed again.
            nativeCloseNaturalStore(this.mNativeNBHandle, nsid);
            cloudDBZone.releaseNSResources();
        } else {
            throw new IllegalStateException("There is registered subscriber, please remove it first.");
        }
    }

    /**
     * Delete and remove a CloudDBZone.<br>
     *
     * @param cloudDBZoneName name of CloudDBZone.
     * @throws AGConnectCloudDBException if delete failed.
     */
    public void deleteCloudDBZone(@Nullable String cloudDBZoneName) throws AGConnectCloudDBException {
        // An invalid name is only logged here, while enableNetwork and disableNetwork throw for
        // the same input.
        if (CloudDBHelper.isNullOrEmpty(cloudDBZoneName)) {
            Log.w(TAG, "deleteCloudDBZone: invalid zone name.");
            return;
        }
        // Same NFKC path as innerOpenCloudDBZone. The native call gets both the raw name and the
        // normalized path.
        String normalisedPath
                = Normalizer.normalize(sDatabasePath + File.separator + cloudDBZoneName, Normalizer.Form.NFKC);
        nativeDeleteNaturalStore(this.mNativeNBHandle, cloudDBZoneName, normalisedPath);
    }

    /**
     * Create the java cloud database object type for App.<br>
     *
     * @param objectTypeInfo the object type info which holds object types.
     * @throws AGConnectCloudDBException if creating the object types failed.
     */
    public void createObjectType(@NonNull ObjectTypeInfo objectTypeInfo) throws AGConnectCloudDBException {
        CloudDBHelper.checkNotNull(objectTypeInfo, "The object type info must not be null.");
        List<Class<?>> objectTypeClassList = objectTypeInfo.getObjectTypes();
        // A null list is rejected, but an empty list passes: no schemas are sent and the success
        // flag is still set.
        if (objectTypeClassList == null) {
            throw new IllegalArgumentException("The object type list must not be null.");
        }
        long objectTypeVersion = objectTypeInfo.getObjectTypeVersion();
        if (objectTypeVersion <= 0) {
            throw new IllegalArgumentException("The version of object type should be greater than 0.");
        }
        int inputFormatVersion = objectTypeInfo.getFormatVersion();
        if (inputFormatVersion != CURRENT_FORMAT_VERSION) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH, "The format version of input object types is %d, but "
                    + "current supported version is %d.", inputFormatVersion, CURRENT_FORMAT_VERSION));
        }
        // One native schema pointer per class, in list order. A null entry aborts before the
        // native create, after schemas for earlier entries were already built.
        long[] objectSchemaArray = new long[objectTypeClassList.size()];
        for (int i = 0; i < objectSchemaArray.length; i++) {
            Class<?> objectTypeClass = objectTypeClassList.get(i);
            if (objectTypeClass == null) {
                throw new IllegalArgumentException("The class of table to be created is null.");
            }
            // create ObjectType
            CloudDBZoneObjectSchema objectSchema = CloudDBZoneObjectSchema.build(objectTypeClass.asSubclass(CloudDBZoneObject.class));
            objectSchemaArray[i] = objectSchema.getSchemaPtr();
        }
        // creat the object Types
        nativeCreateObjectType(AGConnectCloudDB.sAGConnectCloudDB.mNativeNBHandle, objectSchemaArray, objectTypeVersion);
        this.isCreateObjectTypeSuccess = true;
    }

    /**
     * Get the CloudDBZone configs existed.
     * <br>
     *
     * @return List&lt;CloudDBZoneConfig&gt; the config list of CloudDBZone.
     * @throws AGConnectCloudDBException if get CloudDBZone configs failed.
     */
    public List<CloudDBZoneConfig> getCloudDBZoneConfigs() throws AGConnectCloudDBException {
        List<CloudDBZoneConfig> cloudDBZoneConfigList = new ArrayList<>();
        // The native call fills this list in place.
        nativeGetNaturalStoreConfigs(this.mNativeNBHandle, cloudDBZoneConfigList);

        return cloudDBZoneConfigList;
    }

    /**
     * Enable network for the CloudDBZone, to enable cloud data sync operations.<br>
     *
     * @param cloudDBZoneName the CloudDBZone name.
     */
    public void enableNetwork(@NonNull String cloudDBZoneName) {
        // A null or empty name throws IllegalArgumentException before any native call.
        if (!CloudDBHelper.isNullOrEmpty(cloudDBZoneName)) {
            nativeEnableNetwork(this.mNativeNBHandle, cloudDBZoneName);
            Log.i(TAG, "enableNetwork: enable network success!");
        } else {
            Log.e(TAG, "enableNetwork: the CloudDBZone name is null or empty.");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
    }

    /**
     * Disable network for the CloudDBZone, to disable cloud data sync operations.<br>
     *
     * @param cloudDBZoneName the CloudDBZone name.
     */
    public void disableNetwork(@NonNull String cloudDBZoneName) {
        if (!CloudDBHelper.isNullOrEmpty(cloudDBZoneName)) {
            nativeDisableNetwork(this.mNativeNBHandle, cloudDBZoneName);
            Log.i(TAG, "disableNetwork: disable network success!");
        } else {
            Log.e(TAG, "disableNetwork: the CloudDBZone name is null or empty!");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
    }

    /**
     * Set user secure key for the cloud database in the background. <br>
     * A null tempUserRekey is passed on as an empty string.
     * <br>
     *
     * @param userKey      the new user key must not be null
     * @param tempUserRekey the temporary user rekey, can be null.
     * @return Task&lt;Boolean&gt; return true if key set success.
     */
    public Task<Boolean> setUserKey(final String userKey, String tempUserRekey) {
        // Checked on the calling thread, so a null key throws at once instead of failing the Task.
        CloudDBHelper.checkNotNull(userKey, "User key must not be null.");

        if (tempUserRekey == null) {
            tempUserRekey = "";
        }
        // The anonymous Callable can only capture an effectively final variable, and tempUserRekey
        // was reassigned above.
        final String tempUserRekeyValue = tempUserRekey;
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AGConnectCloudDB.this.nativeSetUserKey(mNativeNBHandle, userKey, tempUserRekeyValue);
                // The result is true whenever the native call returns. A failure surfaces as a
                // failed Task, never as false.
                return true;
            }
        });
    }

    /**
     * Update the data encryption key in the background.<br>
     *
     * @return Task&lt;Boolean&gt; return true if new key updated.
     */
    public Task<Boolean> updateDataEncryptionKey() {
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AGConnectCloudDB.this.nativeUpdateDataEncryptionKey(mNativeNBHandle);
                return true;
            }
        });
    }

    /**
     * Register a callback to be invoked when java object cloud database failed to decrypt data which written by another app.
     *
     * @param listener The callback that will run.
     */
    public void addDataEncryptionKeyListener(OnDataEncryptionKeyChangeListener listener) {
        // Null is rejected here; registration itself is done by the native layer.
        CloudDBHelper.checkNotNull(listener, "DataEncryptionKeyListener must not be null.");
        AGConnectCloudDB.nativeAddDataEncryptionKeyListener(this.mNativeNBHandle, listener);
    }

    /**
     * Register an event listener for natural base events.
     *
     * @param eventListener {@link EventListener}
     */
    public void addEventListener(EventListener eventListener) {
        CloudDBHelper.checkNotNull(eventListener, "EventListener must not be null.");
        AGConnectCloudDB.nativeAddEventListener(this.mNativeNBHandle, eventListener);
    }

}
