/*
 * Holds class file bytes and a changed flag, copying the array on the way in and out so callers
 * never share the held array.
 */
package com.huawei.agconnect.apms.plugin.instrument.model;

import java.util.Arrays;

/**
 * The data structure holds the information of the Class.
 *
 */
public class ClassData {

    private byte[] mainClassBytes;

    private boolean modified;

    public ClassData(byte[] mainClassBytes, boolean modified) {
        if (null != mainClassBytes) {
            this.mainClassBytes = Arrays.copyOf(mainClassBytes, mainClassBytes.length);
        }
        this.modified = modified;
    }

    public byte[] getMainClassBytes() {
        // A null array given to the constructor comes back as an empty array, never null.
        if (null == mainClassBytes) {
            return new byte[0];
        }
        return Arrays.copyOf(mainClassBytes, mainClassBytes.length);
    }

    public boolean isModified() {
        return modified;
    }

}
