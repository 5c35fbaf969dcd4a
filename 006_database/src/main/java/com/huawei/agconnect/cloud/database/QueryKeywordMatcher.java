/*
 * Three shared matchers, each a fixed set of names taken once from the pagination, predicate or
 * aggregate query type enums. A keyword is accepted only when it equals one of those names
 * exactly.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks whether a query keyword belongs to a fixed set of keywords.
 */
interface QueryKeywordMatcher {
    /**
     * Case-sensitive set lookup; a null keyword returns false, since HashSet.contains accepts
     * null.
     */
    boolean matches(String keyword);

    /**
     * Interface fields are implicitly static and final, so each matcher and its set is built once
     * and shared by all callers.
     */
    QueryKeywordMatcher paginateKeywords = new QueryKeywordMatcher() {
        // Double-brace initialisation fills this set with the four pagination type names.
        private final Set<String> paginateKeywordSet = new HashSet<String>() {
            {
                add(PaginateQueryType.START_AT.getName());
                add(PaginateQueryType.START_AFTER.getName());
                add(PaginateQueryType.END_AT.getName());
                add(PaginateQueryType.END_BEFORE.getName());
            }
        };

        @Override
        public boolean matches(String keyword) {
            return paginateKeywordSet.contains(keyword);
        }
    };

    QueryKeywordMatcher predicateKeywords = new QueryKeywordMatcher() {
        // Ten names, covering ordering as well as comparisons and null checks.
        private final Set<String> predicateKeywordSet = new HashSet<String>() {
            {
                add(PredicateQueryType.ORDER_BY_ASC.getName());
                add(PredicateQueryType.ORDER_BY_DESC.getName());
                add(PredicateQueryType.GREATER_THAN.getName());
                add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getName());
                add(PredicateQueryType.LESS_THAN.getName());
                add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getName());
                add(PredicateQueryType.EQUAL_TO.getName());
                add(PredicateQueryType.NOT_EQUAL_TO.getName());
                add(PredicateQueryType.IS_NULL.getName());
                add(PredicateQueryType.IS_NOT_NULL.getName());
            }
        };

        @Override
        public boolean matches(String keyword) {
            return predicateKeywordSet.contains(keyword);
        }
    };

    QueryKeywordMatcher aggregateKeywords = new QueryKeywordMatcher() {
        // Holds one name, so only the count aggregate matches.
        private final Set<String> aggregateKeywordSet = new HashSet<String>() {
            {
                add(AggregateQueryType.COUNT.getName());
            }
        };

        @Override
        public boolean matches(String keyword) {
            return aggregateKeywordSet.contains(keyword);
        }
    };
}
