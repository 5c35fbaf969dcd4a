/*
 * Test object type with a field of each stored value type, keyed by id. Author is NotNull with a
 * default, so a book saved without an author reads back as "Unknown".
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.util.Date;

/**
 * An object type with a field of each supported type.
 */
@PrimaryKeys({"id"})
public class Book extends CloudDBZoneObject {
    Integer id;

    String title;

    String subtitle;

    @NotNull
    @DefaultValue(stringValue = "Unknown")
    String author;

    Double price;

    Integer pages;

    Long isbn;

    Short edition;

    Byte rating;

    Float weight;

    Boolean inStock;

    Date published;

    Text note;

    byte[] cover;

    public Book() {
        super(Book.class);
    }

    // Sets pages to id * 100, so book 3 has 300 pages; the page filters, sums and minimums in
    // CloudDBTest depend on this.
    Book(int id, String title, double price) {
        this();
        this.id = id;
        this.title = title;
        this.price = price;
        this.pages = id * 100;
    }
}
