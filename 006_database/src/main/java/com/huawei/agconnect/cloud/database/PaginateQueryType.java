package com.huawei.agconnect.cloud.database;

/**
 * Pagination kinds of a query: the cloud condition type of each.
 */
enum PaginateQueryType {
    START_AT("StartAt"),
    START_AFTER("StartAfter"),
    END_AT("EndAt"),
    END_BEFORE("EndBefore");

    private final String value;

    PaginateQueryType(String value) {
        this.value = value;
    }

    /**
     * Obtain the condition type.
     *
     * @return the condition type.
     */
    String getValue() {
        return value;
    }

    /**
     * Obtain the keyword that the keyword matchers compare against; the same as the value.
     *
     * @return the keyword.
     */
    String getName() {
        return value;
    }
}
