package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.List;

/**
 * Provides utility for object type.
 */
final class ObjectTypeUtil {

    /**
     * Checks whether all objects in the collection belong to the same object type.
     *
     * @param objectList Collection of CloudDBZoneObject.
     * @return {@code true} if all objects are of the same type.
     */
    public static boolean isSameObjectType(List<? extends CloudDBZoneObject> objectList) {
        CloudDBHelper.checkNotNull(objectList, "The object list must not be null.");
        // An empty list counts as a single type, with a warning logged.
        if (objectList.isEmpty()) {
            Log.w("CloudDBZoneObjectUtil", "isSameObjectType:the object list is empty");
            return true;
        }
        String schemaName = objectList.get(0).getPackageName();
        String objectTypeName = objectList.get(0).getObjectTypeName();
        for (CloudDBZoneObject object : objectList) {
            // Both the package name and the object type name must equal those of the first
            // element.
            if (!(schemaName.equals(object.getPackageName()) && objectTypeName.equals(object.getObjectTypeName()))) {
                return false;
            }
        }
        return true;
    }
}
