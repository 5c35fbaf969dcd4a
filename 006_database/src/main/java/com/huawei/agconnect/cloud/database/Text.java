package com.huawei.agconnect.cloud.database;

/**
 * A long text field value, stored without the 200 character limit of String fields.
 */
public class Text {
    private final String mValue;

    /**
     * Create a text value.
     *
     * @param value the text.
     */
    public Text(String value) {
        this.mValue = value;
    }

    /**
     * Obtain the text.
     *
     * @return the text.
     */
    public String get() {
        return mValue;
    }
}
