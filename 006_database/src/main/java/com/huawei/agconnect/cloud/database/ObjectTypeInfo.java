package com.huawei.agconnect.cloud.database;

import java.util.List;

/**
 * The object types an app creates with {@link AGConnectCloudDB#createObjectType(ObjectTypeInfo)}.
 */
public class ObjectTypeInfo {
    private List<Class<?>> mObjectTypes;

    private long mObjectTypeVersion;

    private int mFormatVersion;

    /**
     * Obtain the object type classes.
     *
     * @return the classes, each extending CloudDBZoneObject.
     */
    public List<Class<?>> getObjectTypes() {
        return mObjectTypes;
    }

    /**
     * Set the object type classes.
     *
     * @param objectTypes the classes, each extending CloudDBZoneObject.
     */
    public void setObjectTypes(List<Class<?>> objectTypes) {
        this.mObjectTypes = objectTypes;
    }

    /**
     * Obtain the version of the object types.
     *
     * @return the version, greater than 0.
     */
    public long getObjectTypeVersion() {
        return mObjectTypeVersion;
    }

    /**
     * Set the version of the object types.
     *
     * @param objectTypeVersion the version, greater than 0.
     */
    public void setObjectTypeVersion(long objectTypeVersion) {
        this.mObjectTypeVersion = objectTypeVersion;
    }

    /**
     * Obtain the format version.
     *
     * @return the format version; 2 is supported.
     */
    public int getFormatVersion() {
        return mFormatVersion;
    }

    /**
     * Set the format version.
     *
     * @param formatVersion the format version; 2 is supported.
     */
    public void setFormatVersion(int formatVersion) {
        this.mFormatVersion = formatVersion;
    }
}
