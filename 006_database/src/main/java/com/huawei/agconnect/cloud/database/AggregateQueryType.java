package com.huawei.agconnect.cloud.database;

/**
 * This enumeration variable defines the enumeration types of five functions: AVG, SUM, MAX, MIN, and COUNT. The
 * functions correspond to the average, total, maximum, minimum, and total numbers respectively.
 */
enum AggregateQueryType {
    /**
     * Average avg("field")
     */
    AVG("AVG", 0),

    /**
     * Total sum("field")
     */
    SUM("SUM", 1),

    /**
     * Maximum max("field")
     */
    MAX("MAX", 2),

    /**
     * Minimum min("field")
     */
    MIN("MIN", 3),

    /**
     * Total number count("field")
     */
    COUNT("COUNT", 4);

    /**
     * Name of the function.
     */
    private final String name;

    /**
     * Numeric value of the function.
     */
    private final int value;

    /**
     * Construction method to initialize the name and value of the enumeration type
     *
     * @param name {@link String}
     * @param value {@link Integer}
     */
    AggregateQueryType(String name, int value) {
        // name equals the constant's identifier and is what isValidName compares against.
        this.name = name;
        // Fixed explicitly, so reordering the constants does not change it.
        this.value = value;
    }

    /**
     * Check whether a name matches one of the functions.
     *
     * @param name {@link String} : parameter name
     * @return {@link Boolean} : Is the parameter valid?
     */
    static boolean isValidName(String name) {
        for (AggregateQueryType type : AggregateQueryType.values()) {
            // The match is case-sensitive, so "avg" is not valid. A null name throws
            // NullPointerException.
            if (name.equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Obtain the enumeration name.
     *
     * @return {@link String} : enumerated name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Obtain the enumeration value.
     *
     * @return {@link Integer} : enumerated value
     */
    public int getValue() {
        return this.value;
    }
}
