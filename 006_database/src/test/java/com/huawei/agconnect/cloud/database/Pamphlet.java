package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

/**
 * An object type the schema rules reject: a primitive field.
 */
@PrimaryKeys({"id"})
public class Pamphlet extends CloudDBZoneObject {
    private Integer id;

    private int pages;

    public Pamphlet() {
        super(Pamphlet.class);
    }
}
