package com.huawei.agconnect.cloud.database;

/**
 * Predicate and ordering keywords of a query. The value is both the cloud condition type and, for
 * the two directions, the SQL keyword written after the ordered field.
 */
enum PredicateQueryType {
    ORDER_BY_ASC("asc"),
    ORDER_BY_DESC("desc"),
    ORDER_BY("OrderBy"),
    EQUAL_TO("EqualTo"),
    NOT_EQUAL_TO("NotEqualTo"),
    GREATER_THAN("GreaterThan"),
    GREATER_THAN_OR_EQUAL_TO("GreaterThanOrEqualTo"),
    LESS_THAN("LessThan"),
    LESS_THAN_OR_EQUAL_TO("LessThanOrEqualTo"),
    IN("In"),
    BEGINS_WITH("BeginsWith"),
    ENDS_WITH("EndsWith"),
    CONTAINS("Contains"),
    IS_NULL("IsNull"),
    IS_NOT_NULL("IsNotNull"),
    LIMIT_CONDITION("Limit");

    private final String value;

    PredicateQueryType(String value) {
        this.value = value;
    }

    /**
     * Obtain the keyword.
     *
     * @return the keyword.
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
