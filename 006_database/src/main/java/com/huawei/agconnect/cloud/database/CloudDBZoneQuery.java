package com.huawei.agconnect.cloud.database;

import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API of this class is used to query an object class of the cloud database.
 * It allows you to query for objects that meet multiple conditions at a time.
 */
public class CloudDBZoneQuery<T extends CloudDBZoneObject> {
    /**
     * Every builder call writes to two forms of the same query. Local: SQL text with ?
     * placeholders plus selection arguments in mFetchRequest. Cloud: JSON entries in
     * queryConditions. Methods mutate this instance and return it.
     */
    private static final String TAG = "CloudDBZoneQuery";

    private static final int INVALID_OFFSET = -1;

    /**
     * Guards native request generation in getFetchRequest and getAggregateFetchRequest; builder
     * methods take no lock.
     */
    private final Object lock = new Object();

    /**
     * Field names in the order they appear in the SQL order clause. Pagination reads the entry
     * object's values in this same order for the cloud value array, the SQL tuple and the local
     * selection arguments, so this order is what keeps values lined up with columns.
     */
    private final List<String> allOrderBys = new ArrayList<String>();

    private FetchRequest mFetchRequest;

    private Class<T> mClazz;

    /**
     * Whether " order by " has been written yet; later orderBys then add a comma instead.
     */
    private boolean isSorted = false;

    private boolean isPaginate = false;

    /**
     * Set by limit; a pagination call after it throws.
     */
    private boolean hasLimit = false;

    /**
     * Cloud conditions in call order; the pagination checks rely on this order.
     */
    private JSONArray queryConditions;

    private List<String> primaryKeys = new ArrayList<>();

    private T paginateObject = null;

    private PaginateQueryType paginateType;

    /**
     * Direction of the last orderBy, or ascending when pagination supplied the whole sort; null
     * until either happens.
     */
    private String paginateOrderByType = null;

    /**
     * Set once the pagination condition has been merged into the query, so that running the query
     * again does not merge it twice.
     */
    private boolean isPaginationGenerated = false;

    private CloudDBZoneQuery() {
    }

    /**
     * Constructor used to create a query.
     *
     * @param request fetch request of the query.
     * @param clazz Class name of the object type. This parameter cannot be null.
     */
    private CloudDBZoneQuery(FetchRequest request, Class<T> clazz) {
        this.mFetchRequest = request;
        this.mClazz = clazz;
        this.queryConditions = new JSONArray();
        // Replaces the empty initial list with the entity's primary keys, which pagination appends
        // to the sort.
        this.primaryKeys = ModelAnnotationUtil.getPrimaryKeys(clazz);
    }

    /**
     * Initializes the query for a specific entity type.
     *
     * @param clazz Class name of the object type. This parameter cannot be null.
     * @return Query. The type of the return value is {@link CloudDBZoneQuery}.
     */
    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(@NonNull final Class<T> clazz) {
        CloudDBHelper.checkNotNull(clazz, "Entity class must not be null.");
        // The request is keyed by the entity's simple class name.
        FetchRequest request = new FetchRequest(clazz.getSimpleName(), clazz);
        return new CloudDBZoneQuery<T>(request, clazz);
    }

    /**
     * Check the validity of field.
     *
     * @param fieldName Entity field name.
     * @return the matching field.
     */
    private Field checkFieldValidity(@NonNull final String fieldName) {
        CloudDBHelper.checkNotNull(fieldName, "Field name must not be null.");
        try {
            // getDeclaredField sees only fields declared on mClazz itself, not inherited ones; a
            // missing field becomes IllegalArgumentException.
            return mClazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
    }

    /**
     * Check the validity of field type.
     *
     * @param fieldName Entity field name.
     * @param fieldType entity field type.
     */
    private void checkFieldValidity(@NonNull final String fieldName, @NonNull FieldType fieldType) {
        // The declared field type must map to the same FieldType value as the overload's type, so
        // equalTo(name, int) fails on a long field.
        Field field = checkFieldValidity(fieldName);
        FieldType classFieldType = CloudDBHelper.toFieldType(field.getGenericType().toString());
        if (classFieldType.getValue() != fieldType.getValue()) {
            throw new IllegalArgumentException("The field type mismatches the value type.");
        }
    }

    /**
     * Throws only for an encrypted field whose query type matches none of the aggregate, paginate
     * or predicate keyword patterns. Non-encrypted fields always pass.
     */
    private void checkSupportForEncryptField(boolean isEncryptField, String queryType) {
        boolean isSupportOperation = QueryKeywordMatcher.aggregateKeywords.matches(queryType) ||
                QueryKeywordMatcher.paginateKeywords.matches(queryType) ||
                QueryKeywordMatcher.predicateKeywords.matches(queryType);

        if (isSupportOperation) {
            return;
        }

        if (isEncryptField) {
            throw new IllegalArgumentException("Encrypted field does not support " + queryType + ".");
        }
    }

    /**
     * Only byte, short, int, long, float and double fields pass.
     */
    private void checkNumericFieldTypeValidity(@NonNull Field field) {
        FieldType classFieldType = CloudDBHelper.toFieldType(field.getGenericType().toString());
        switch (classFieldType) {
            case OBJECT_FIELD_TYPE_BYTE:
            case OBJECT_FIELD_TYPE_SHORT:
            case OBJECT_FIELD_TYPE_INT:
            case OBJECT_FIELD_TYPE_LONG:
            case OBJECT_FIELD_TYPE_FLOAT:
            case OBJECT_FIELD_TYPE_DOUBLE:
                break;
            default:
                throw new IllegalArgumentException("The field type is not numeric.");
        }
    }

    /**
     * Each of these helpers appends one AND-joined test with exactly one ? placeholder. The caller
     * must add exactly one selection argument for it, in the same order. The field name goes into
     * the SQL text as given, so public callers check it against a declared field first.
     */
    private CloudDBZoneQuery<T> fieldEqualTo(@NonNull final String fieldName) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" = ? ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    private CloudDBZoneQuery<T> fieldNotEqualTo(@NonNull final String fieldName) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" != ? ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    private CloudDBZoneQuery<T> fieldGreaterThan(@NonNull final String fieldName) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" > ? ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    private CloudDBZoneQuery<T> fieldGreaterThanOrEqualTo(@NonNull final String fieldName) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" >= ? ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    private CloudDBZoneQuery<T> fieldLessThan(@NonNull final String fieldName) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" < ? ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    private CloudDBZoneQuery<T> fieldLessThanOrEqualTo(@NonNull final String fieldName) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" <= ? ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    /**
     * The values are spliced into the SQL text as a literal list, so no selection argument is
     * added for them.
     */
    private CloudDBZoneQuery<T> fieldIn(@NonNull final String fieldName, @NonNull String fieldValues) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" IN ").append(" ( ").append(fieldValues).append(" )");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    /**
     * Binds each value as a selection argument: three values give " IN  ( ? ,? ,? )" and three
     * arguments.
     */
    private CloudDBZoneQuery<T> fieldIn(@NonNull final String fieldName, @NonNull Float[] objects) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" IN ").append(" ( ");
        int length = objects.length;

        for (int i = 0; i < length; i++) {
            mFetchRequest.addSelectionArgs(objects[i].floatValue());
            if (i < length - 1) {
                sb.append("? ,");
            } else {
                sb.append("? )");
            }
        }
        if (length == 0) {
            sb.append(")");
        }

        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    /**
     * Same placeholder layout as the Float form, one bound argument per string.
     */
    private CloudDBZoneQuery<T> fieldIn(@NonNull final String fieldName, @NonNull String[] objects) {
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" IN ").append(" ( ");
        int length = objects.length;

        for (int i = 0; i < length; i++) {
            mFetchRequest.addSelectionArgs(objects[i]);
            if (i < length - 1) {
                sb.append("? ,");
            } else {
                sb.append("? )");
            }
        }
        if (length == 0) {
            sb.append(")");
        }

        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    /**
     * Build one string using input object arrays.
     *
     * @param objects input object array.
     * @return the array string.
     */
    private String buildFetchString(@NonNull Object[] objects) {
        // Arrays.toString gives "[1, 2, 3]" and the brackets are cut off, leaving "1, 2, 3". An
        // empty array yields an empty string, as does a null one.
        if (objects == null) {
            return "";
        }

        String fetchString = Arrays.toString(objects);
        return fetchString.substring(1, fetchString.length() - 1);
    }

    /**
     * Save the paginate object and paginate query type.
     *
     * @param object input object.
     * @param type paginate query type.
     */
    private void updatePaginateInfo(T object, PaginateQueryType type) {
        // The entry object must be non-null. Only one pagination call is allowed per query, and it
        // must come before limit. checkStringFieldValid runs on the object first, so its failures
        // come before these.
        if (object != null) {
            object.checkStringFieldValid(object);
            if (paginateObject == null) {
                if (!hasLimit) {
                    paginateObject = object;
                    paginateType = type;
                    isPaginate = true;
                    return;
                }
                throw new IllegalArgumentException("The query condition of pagination must be before Limit.");
            }
            throw new IllegalArgumentException("Only one pagination query is supported.");
        }
        throw new IllegalArgumentException("The object to be queried in pagination mode cannot be empty.");
    }

    /**
     * Update the select field and the sorting mode.
     *
     * @param fieldName field to be select.
     * @param type sorting mode.
     */
    private void updateOrderByInfo(@NonNull String fieldName, String type) {
        // An encrypted field can be ordered on only when the direction value matches one of the
        // supported keyword patterns.
        Field field = checkFieldValidity(fieldName); //  the validity of field.
        boolean isEntireEncrypted = ModelAnnotationUtil.isEntireEncrypted(field);
        checkSupportForEncryptField(isEntireEncrypted, type);

        // Every orderBy must come before startAt, startAfter, endAt or endBefore.
        if (isPaginate) {
            throw new IllegalArgumentException("The query condition of pagination must follow OrderBy.");
        }

        allOrderBys.add(fieldName);
        // The last orderBy direction wins; pagination later requires every orderBy to use this
        // same direction.
        paginateOrderByType = type;
        addOrderByCondition(fieldName, type);
        StringBuilder sb = mFetchRequest.getOrder();

        // The first orderBy opens the clause and later ones add a comma.
        // orderByDesc("a").orderByDesc("b") gives " order by a <desc> ,b <desc> ".
        if (isSorted) {
            sb.append(',');
        } else {
            sb.append(" order by ");
            isSorted = true;
        }
        sb.append(fieldName).append(" ").append(type).append(" ");
        mFetchRequest.setOrder(sb);
    }

    /**
     * Generate the sql statement and json string for pagination query.
     * queryConditions must be the query condition part.
     *
     * @throws JSONException when there is a JSON error.
     */
    private void generatePaginationCondition() throws JSONException {
        if (paginateObject == null) {
            return;
        }

        // Verification runs before supplementsOrderByFields appends primary keys, so the duplicate
        // check and the EqualTo-against-OrderBy check see only the caller's own orderBy fields.
        // The three steps after it walk allOrderBys in one order. The cloud value array, the SQL
        // tuple and the selection arguments must list the same fields in the same sequence. The
        // local arguments go in last, after every predicate argument, which matches the tuple
        // clause being appended at the end of the SQL request.
        verifyPaginationQuery();
        if (isPaginationGenerated) {
            return;
        }
        isPaginationGenerated = true;
        supplementsOrderByFields();

        // build jsonValue according to primary keys and orderBy keys.
        supplementsCloudPaginateQuery();

        // update sqlRequest of query builder according to primary keys and orderBy keys.
        supplementsLocalPaginateQuery();

        // update selection arguments according to orderBy keys.
        addLocalPaginateQueryArgs();
    }

    /**
     * generate the sql statement added primary keys for pagination OrderBy.
     */
    private void supplementsOrderByFields() {
        // Appends every primary key not already ordered on, so the sort key is unique per row and
        // the boundary tuple picks one position. With caller orderBys, each added key takes the
        // direction of the last orderBy. Without any, every primary key is ordered ascending and
        // paginateOrderByType becomes ascending.
        StringBuilder sb = mFetchRequest.getOrder();
        if (!isSorted) {
            sb.append(" order by ");
        }

        // supplement order pattern to be consistent with the primary keys of orderBy query.
        for (String primaryKey  : primaryKeys) {
            if (isSorted) {
                // Primary keys the caller already ordered on are skipped, so allOrderBys gains no
                // duplicates here.
                if (!allOrderBys.contains(primaryKey)) {
                    addOrderByCondition(primaryKey, paginateOrderByType);
                    sb.append(",")
                            .append(primaryKey)
                            .append(" ").append(paginateOrderByType).append(" ");
                    allOrderBys.add(primaryKey);
                }
            } else {
                addOrderByCondition(primaryKey, PredicateQueryType.ORDER_BY_ASC.getValue());
                sb.append(primaryKey).append(" ").append(PredicateQueryType.ORDER_BY_ASC.getValue()).append(",");
                allOrderBys.add(primaryKey);
                paginateOrderByType = PredicateQueryType.ORDER_BY_ASC.getValue();
            }
        }

        // Drops the last character. When sorted, that is the trailing space left by the last
        // "<field> <dir> " entry. When unsorted, it is the trailing comma, e.g. " order by id
        // <asc>,k <asc>," loses its final comma.
        sb.deleteCharAt(sb.length() - 1);
        mFetchRequest.setOrder(sb);
    }

    /**
     * verify the equalTo information.
     *
     * @param jsonObject pagination equalTo json object.
     * @throws JSONException when there is a JSON error.
     */
    private void verifyConditionEqualTo(@NonNull final JSONObject jsonObject) throws JSONException {
        // The #ope suffix on encrypted field names is cut at '#' before comparing. With
        // pagination, EqualTo may not target a primary key, an orderBy field or a Text field.
        String fieldName = jsonObject.getString("fieldName").split("#")[0];
        if (primaryKeys.contains(fieldName)) {
            throw new IllegalArgumentException("The query condition EqualTo field of pagination does not support primary key.");
        }

        // At this point allOrderBys holds only the caller's orderBys, since primary keys are
        // appended later.
        if (allOrderBys.contains(fieldName)) {
            throw new IllegalArgumentException("The query condition of pagination EqualTo field can not be the same with OrderBy field.");
        }

        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
        String fieldType = field.getGenericType().toString();

        FieldType classFieldType = CloudDBHelper.toFieldType(fieldType);
        if (classFieldType == FieldType.OBJECT_FIELD_TYPE_TEXT) {
            throw new IllegalArgumentException("The query of pagination EqualTo field does not support Text.");
        }
    }

    /**
     * verify the orderBy information.
     *
     * @param jsonObject pagination orderBy json object.
     * @throws JSONException when there is a JSON error.
     */
    private void verifyConditionOrderBy(@NonNull final JSONObject jsonObject) throws JSONException {
        String fieldName = jsonObject.getString("fieldName").split("#")[0];
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);

        // Each OrderBy condition must use paginateOrderByType, the last direction given, so mixing
        // ascending and descending fails. paginateOrderByType is null only when no orderBy was
        // given, and then no OrderBy condition reaches this method.
        String direction = jsonObject.getString("value");
        if (!paginateOrderByType.equals(direction)) {
            throw new IllegalArgumentException("The query of pagination OrderBy support only one type.");
        }

        String fieldType = field.getGenericType().toString();
        FieldType classFieldType = CloudDBHelper.toFieldType(fieldType);
        // ByteArray, Text and Boolean cannot be pagination sort fields; these types also have no
        // case in addLocalPaginateQueryArgs.
        if (classFieldType == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY || classFieldType == FieldType.OBJECT_FIELD_TYPE_TEXT
                || classFieldType == FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
            throw new IllegalArgumentException("The query of pagination OrderBy field does not support ByteArray, Boolean, Text.");
        }
    }

    /**
     * verify pagination query condition.
     *
     * @throws JSONException when there is a JSON error.
     */
    private void verifyPaginationQuery() throws JSONException {
        // Duplicate orderBy fields are rejected; allOrderBys holds only the caller's orderBys at
        // this point.
        Set<String> distinctOrderBys = new HashSet<>(allOrderBys);
        if (allOrderBys.size() != distinctOrderBys.size()) {
            throw new IllegalArgumentException("The query of pagination OrderBy has duplicate field.");
        }

        boolean hasOrderBy = false;
        // queryConditions is in call order, so this loop enforces that every EqualTo precedes the
        // first OrderBy. Only EqualTo, OrderBy and Limit may accompany pagination.
        // getAggregateFetchRequest adds its aggregate condition before generating, so a paginated
        // aggregate query fails here.
        for (int i = 0; i < queryConditions.length(); i++) {
            JSONObject jsonObject = queryConditions.getJSONObject(i);
            String conditionType = jsonObject.getString("conditionType");
            if (QueryKeywordMatcher.paginateKeywords.matches(conditionType)) {
                // The pagination condition that an earlier run of this query merged.
                continue;
            }
            if (AggregateQueryType.isValidName(conditionType)) {
                throw new IllegalArgumentException("The query condition of pagination does not support aggregate query.");
            }

            if (!(PredicateQueryType.ORDER_BY.getValue().equals(conditionType)
                    || PredicateQueryType.EQUAL_TO.getValue().equals(conditionType)
                    || PredicateQueryType.LIMIT_CONDITION.getValue().equals(conditionType))) {
                throw new IllegalArgumentException("The query condition of pagination only support EqualTo, OrderBy, Limit.");
            }

            if (PredicateQueryType.EQUAL_TO.getValue().equals(conditionType)) {
                if (hasOrderBy) {
                    throw new IllegalArgumentException("The EqualTo must be before OrderBy in the query of pagination.");
                }
                verifyConditionEqualTo(jsonObject);
            }

            if (PredicateQueryType.ORDER_BY.getValue().equals(conditionType)) {
                hasOrderBy = true;
                verifyConditionOrderBy(jsonObject);
            }
        }
    }

    /**
     * add selection acrgs for local query.
     */
    private void addLocalPaginateQueryArgs() {
        // Adds one selection argument per allOrderBys entry, read from the entry object, in the
        // order of the placeholders from supplementsLocalPaginateQuery. A null field value throws,
        // so the object must have every primary key and orderBy field set.
        for (String fieldName : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            // setAccessible lets private entity fields be read.
            field.setAccessible(true);

            try {
                Object value = field.get(paginateObject);
                if (value == null) {
                    throw new IllegalArgumentException("The query object primary or OrderBy key values must be set.");
                }

                String fieldType = field.getGenericType().toString();
                FieldType classFieldType = CloudDBHelper.toFieldType(fieldType);

                // Values are converted through their string form to the declared type, e.g. an int
                // field holding 7 is added as Integer 7. Dates are added as epoch milliseconds;
                // any other type throws.
                switch (classFieldType) {
                    case OBJECT_FIELD_TYPE_BYTE:
                        mFetchRequest.addSelectionArgs(Byte.parseByte(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_SHORT:
                        mFetchRequest.addSelectionArgs(Short.parseShort(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_INT:
                        mFetchRequest.addSelectionArgs(Integer.parseInt(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_LONG:
                        mFetchRequest.addSelectionArgs(Long.parseLong(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_FLOAT:
                        mFetchRequest.addSelectionArgs(Float.parseFloat(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_DOUBLE:
                        mFetchRequest.addSelectionArgs(Double.parseDouble(value.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_STRING:
                        mFetchRequest.addSelectionArgs(String.valueOf(value));
                        break;
                    case OBJECT_FIELD_TYPE_DATE:
                        addSelectionArgsDate(field);
                        break;
                    default:
                        throw new IllegalArgumentException("The query object has illegal type field.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
        }
    }

    /**
     * Reads the field again and adds its epoch milliseconds; a value that is not a Date adds
     * nothing.
     */
    private void addSelectionArgsDate(Field field) throws IllegalAccessException {
        Object value = field.get(paginateObject);
        if (value instanceof Date) {
            mFetchRequest.addSelectionArgs(((Date) value).getTime());
        }
    }

    /**
     * add pagination query condition for cloud query.
     *
     * @throws JSONException when there is a JSON error.
     */
    private void supplementsCloudPaginateQuery() throws JSONException {
        // Builds one condition whose conditionType is the pagination type and whose value array
        // lists the entry object's values in allOrderBys order. Dates become epoch milliseconds
        // and Text becomes its string.
        final JSONArray jsonValue = new JSONArray();
        for (String fieldName : allOrderBys) {
            final Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            field.setAccessible(true);
            Object value = null;

            try {
                value = field.get(paginateObject);
                if (value == null) {
                    throw new IllegalArgumentException("The query object primary or OrderBy key values must be set.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }

            // Encryption comes before the Date and Text checks, so an encrypted field contributes
            // the result of encryptedObject.
            if (ModelAnnotationUtil.isEntireEncrypted(field)) {
                String fieldType = field.getGenericType().toString();
                FieldType classFieldType = CloudDBHelper.toFieldType(fieldType);
                DataValue keyValue = new DataValue(classFieldType, value);
                value = keyValue.encryptedObject(mClazz.getSimpleName(), fieldName);
            }

            if (value instanceof Date) {
                jsonValue.put(((Date) value).getTime());
            } else if (value instanceof Text) {
                jsonValue.put(((Text) value).get());
            } else {
                jsonValue.put(value);
            }
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("conditionType", paginateType.getValue());
        jsonObject.put("value", jsonValue);
        queryConditions.put(jsonObject);
    }

    /**
     * supplement pagination query condition for local query.
     */
    private void supplementsLocalPaginateQuery() {
        // Builds a row-value comparison against the entry object. For fields a and id with
        // START_AFTER under ascending order, it appends " AND (a,id) > (?,?)". Descending order
        // flips each operator: START_AT is >= ascending and <= descending, START_AFTER is > and <,
        // END_AT is <= and >=, and END_BEFORE is < and >.
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append("(");
        for (String fieldName : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, mClazz);
            sb.append(field.getName()).append(",");
        }

        sb.replace(sb.length() - 1, sb.length(), ")");
        switch (paginateType) {
            case START_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getValue().equals(paginateOrderByType)) {
                    sb.append(" >= ");
                } else {
                    sb.append(" <= ");
                }
                break;
            case START_AFTER:
                if (PredicateQueryType.ORDER_BY_ASC.getValue().equals(paginateOrderByType)) {
                    sb.append(" > ");
                } else {
                    sb.append(" < ");
                }
                break;
            case END_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getValue().equals(paginateOrderByType)) {
                    sb.append(" <= ");
                } else {
                    sb.append(" >= ");
                }
                break;
            case END_BEFORE:
                if (PredicateQueryType.ORDER_BY_ASC.getValue().equals(paginateOrderByType)) {
                    sb.append(" < ");
                } else {
                    sb.append(" > ");
                }
                break;
            default:
                break;
        }

        sb.append("(");
        // One placeholder per orderBy field; the count must equal the number of values
        // addLocalPaginateQueryArgs adds.
        for (int i = 0; i < allOrderBys.size(); i++) {
            sb.append("?").append(",");
        }

        sb.replace(sb.length() - 1, sb.length(), ")");
        mFetchRequest.setSqlRequest(sb);
    }

    /**
     * add {@link CloudDBZoneQuery} condition.
     *
     * @param fieldName query field name.
     * @param queryType query type.
     * @throws IllegalArgumentException when there is a JSON error.
     */
    private void addQueryCondition(String fieldName, String queryType) {
        // Records a condition without a value, used for null tests and aggregate names. Unlike the
        // four-argument form, it runs no encryption check and adds no subscription condition.
        try {
            JSONObject condition = new JSONObject();
            condition.put("fieldName", fieldName);
            condition.put("conditionType", queryType);
            queryConditions.put(condition);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * add {@link CloudDBZoneQuery} condition.
     *
     * @param fieldName query field name.
     * @param queryType query type.
     * @param fieldType query field type.
     * @param value query value.
     * @throws IllegalArgumentException when there is a JSON error.
     */
    private void addQueryCondition(String fieldName, String queryType, FieldType fieldType, Object value) {
        // Records the cloud side of a value predicate: a JSON condition and a subscription
        // condition. An encrypted field is sent as fieldName#ope with its encrypted value and the
        // string field type. A plain field is sent with its declared type and raw value.
        try {
            Field field = checkFieldValidity(fieldName);
            boolean isEntireEncrypted = ModelAnnotationUtil.isEntireEncrypted(field);
            // Throws before anything is recorded when an encrypted field is used with an
            // unsupported query type.
            checkSupportForEncryptField(isEntireEncrypted, queryType);

            JSONObject condition = new JSONObject();
            condition.put("conditionType", queryType);

            DataValue keyValue = new DataValue(fieldType, value);
            if (isEntireEncrypted) {
                condition.put("fieldName", fieldName + "#ope");
                String encryptedValue = keyValue.encryptedObject(mClazz.getSimpleName(), fieldName);
                condition.put("fieldType", FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
                condition.put("value", encryptedValue);
            } else {
                condition.put("fieldName", fieldName);
                condition.put("fieldType", fieldType.getValue());
                condition.put("value", value);
            }

            // The subscription condition gets the field name without the #ope suffix and the
            // DataValue built from the caller's value.
            FetchRequest.SnapshotCondition snapshotCondition =
                    new FetchRequest.SnapshotCondition(fieldName, fieldType, queryType, keyValue);
            mFetchRequest.addSubscriptionCondition(snapshotCondition);
            queryConditions.put(condition);
        } catch (JSONException e) {
            // JSON errors surface as IllegalArgumentException without a message.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Records an OrderBy condition whose value is the direction. Encrypted fields get the #ope
     * suffix, which the pagination checks and getIndexByQueryCondition strip again.
     */
    private void addOrderByCondition(String fieldName, String type) {
        JSONObject condition;
        try {
            Field field = checkFieldValidity(fieldName);
            boolean isEntireEncrypted = ModelAnnotationUtil.isEntireEncrypted(field);
            condition = new JSONObject();

            if (isEntireEncrypted) {
                condition.put("fieldName", fieldName + "#ope");
            } else {
                condition.put("fieldName", fieldName);
            }
            condition.put("conditionType",  PredicateQueryType.ORDER_BY.getValue());
            condition.put("value", type);
            queryConditions.put(condition);
        } catch (JSONException e) {
            Log.w(TAG, "addOrderByCondition: add direction condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Keeps a single Limit condition. A later limit call overwrites the value of the existing one
     * in place instead of appending. limit(10, 20) stores offset 20 and number 10; limit(10)
     * leaves offset out.
     */
    private void addLimitCondition(int limit, int offset) {
        boolean found = false;
        try {
            JSONObject json = new JSONObject();
            // INVALID_OFFSET marks a call without an offset. A real offset is never negative,
            // since limit rejects negatives.
            if (offset != INVALID_OFFSET) {
                json.put("offset", offset);
            }
            json.put("number", limit);
            for (int i = 0; i < queryConditions.length(); i++) {
                JSONObject condition = queryConditions.getJSONObject(i);
                if (PredicateQueryType.LIMIT_CONDITION.getValue().equals(condition.getString("conditionType"))) {
                    condition.put("value", json);
                    found = true;
                    break;
                }
            }

            if (found) {
                return;
            }

            JSONObject condition = new JSONObject();
            condition.put("conditionType", PredicateQueryType.LIMIT_CONDITION.getValue());
            condition.put("value", json);
            queryConditions.put(condition);
        } catch (JSONException e) {
            Log.w(TAG, "addLimitCondition: add limit condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, boolean value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BOOLEAN);
        // The argument is added before the condition and the SQL text; each overload adds one
        // argument for the one placeholder fieldEqualTo appends. The notEqualTo, greaterThan,
        // lessThan and their OrEqualTo overloads follow the same pattern.
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_BOOLEAN, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, @NonNull String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        // Strings pass length and null-character checks before anything is recorded.
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code date} for the query.
     * The values of {@code fieldName} and {@code date} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param date Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, @NonNull Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBHelper.checkNotNull(date, "Value must not be null.");
        // Dates are compared as epoch milliseconds on both the local and the cloud side.
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> equalTo(@NonNull String fieldName, @NonNull Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        // Text is compared through its string value on both sides.
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, boolean value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BOOLEAN);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_BOOLEAN, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, @NonNull String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code date} for the query.
     * The values of {@code fieldName} and {@code date} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param date Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, @NonNull Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBHelper.checkNotNull(date, "Value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to not equal {@code value} for the query.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> notEqualTo(@NonNull String fieldName, @NonNull Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.NOT_EQUAL_TO.getValue(), FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldNotEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, @NonNull String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code date}.
     * The values of {@code fieldName} and {@code date} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param date Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, @NonNull Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBHelper.checkNotNull(date, "Value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThan(@NonNull String fieldName, @NonNull Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldGreaterThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, @NonNull String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code date}.
     * The values of {@code fieldName} and {@code date} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param date Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, @NonNull Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBHelper.checkNotNull(date, "Value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be greater than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(@NonNull String fieldName, @NonNull Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, @NonNull String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code date}.
     * The values of {@code fieldName} and {@code date} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param date Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, @NonNull Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBHelper.checkNotNull(date, "Value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThan(@NonNull String fieldName, @NonNull Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN.getValue(), FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldLessThan(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, byte value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_BYTE, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, short value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_SHORT, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, int value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_INT, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, long value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_LONG, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, double value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_DOUBLE, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, float value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_FLOAT, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, @NonNull String value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_STRING, value);
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code date}.
     * The values of {@code fieldName} and {@code date} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param date Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, @NonNull Date date) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBHelper.checkNotNull(date, "Value must not be null.");
        mFetchRequest.addSelectionArgs(date.getTime());
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_DATE, date.getTime());
        return fieldLessThanOrEqualTo(fieldName);
    }
    /**
     * Adds a condition that requires the value of {@code fieldName} to be less than or equal to {@code value}.
     * The values of {@code fieldName} and {@code value} must be of the same type.
     * If they are of different types, the value matching cannot be implemented.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(@NonNull String fieldName, @NonNull Text value) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getValue(),
                FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        return fieldLessThanOrEqualTo(fieldName);
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Byte[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_BYTE);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_BYTE, new JSONArray(Arrays.asList(values)));
        // Boxed integer and double values go into the SQL as text through buildFetchString; Float,
        // String and Text values are bound as selection arguments instead.
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Short[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_SHORT);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_SHORT, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Integer[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_INT);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_INT, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Long[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_LONG);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_LONG, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Double[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DOUBLE);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_DOUBLE, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, buildFetchString(values));
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Float[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_FLOAT);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_FLOAT, new JSONArray(Arrays.asList(values)));
        // Unlike the other boxed numeric forms, Float values are bound as selection arguments.
        return fieldIn(fieldName, values);
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull String[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        // Each string gets the same length and null-character checks as the single-value
        // overloads.
        for (String value : values) {
            CloudDBHelper.checkStringLength(value);
            CloudDBHelper.checkNoNullChar(value);
        }
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, values);
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Text[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        int length = values.length;
        // Text values are unwrapped to plain strings for both the cloud condition and the bound
        // arguments.
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            strings[i] = values[i].get();
        }

        for (Text value : values) {
            CloudDBHelper.checkNoNullChar(value.get());
        }

        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_TEXT, new JSONArray(Arrays.asList(strings)));
        return fieldIn(fieldName, strings);
    }

    /**
     * Adds a condition that the value of {@code fieldName} must be contained in the {@code values} array.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param values Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> in(@NonNull String fieldName, @NonNull Date[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_DATE);
        CloudDBHelper.checkNotNull(values, "Values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getValue(), FieldType.OBJECT_FIELD_TYPE_DATE, CloudDBHelper.datesToJsonArray(values));

        // Dates go into the SQL as epoch milliseconds, e.g. two dates give "t1,t2" once the last
        // comma is removed. An empty array gives an empty list, which matches nothing.
        StringBuilder sb = new StringBuilder();
        for (Date date : values) {
            sb.append(date.getTime()).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return fieldIn(fieldName, sb.toString());
    }

    /**
     * Sorts the query results in ascending order.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> orderByAsc(@NonNull String fieldName) {
        updateOrderByInfo(fieldName, PredicateQueryType.ORDER_BY_ASC.getValue());
        return this;
    }

    /**
     * Sorts the query results in descending order.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> orderByDesc(@NonNull String fieldName) {
        updateOrderByInfo(fieldName, PredicateQueryType.ORDER_BY_DESC.getValue());
        return this;
    }

    /**
     * Sets the maximum number of objects to return for the query.
     *
     * @param limit Limit value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> limit(int limit) {
        // Zero is accepted. Setting hasLimit makes any later pagination call throw, so pagination
        // must precede limit.
        if (limit < 0) {
            throw new IllegalArgumentException("Input Limit can not less than 0.");
        }
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + limit);
        // Clears an offset left by an earlier limit(limit, offset) call.
        mFetchRequest.setOffset("");
        addLimitCondition(limit, INVALID_OFFSET);
        return this;
    }

    /**
     * Sets the maximum number of objects to return for the query and the start position.
     *
     * @param limit Limit value.
     * @param offset offset value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> limit(int limit, int offset) {
        if (limit < 0 || offset < 0) {
            throw new IllegalArgumentException("Input Limit and Offset can not less than 0.");
        }
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + limit);
        mFetchRequest.setOffset(" offset " + offset);
        addLimitCondition(limit, offset);
        return this;
    }

    /**
     * Include entries that are higher than, or equal to, the entry specified
     * by the given value.
     *
     * @param object EntityObject.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> startAt(T object) {
        updatePaginateInfo(object, PaginateQueryType.START_AT);
        return this;
    }

    /**
     * Include entries that are higher than the entry specified
     * by the given value.
     *
     * @param object EntityObject.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> startAfter(T object) {
        updatePaginateInfo(object, PaginateQueryType.START_AFTER);
        return this;
    }

    /**
     * Include entries that are lower than, or equal to, the entry specified
     * by the given value.
     *
     * @param object EntityObject
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> endAt(T object) {
        updatePaginateInfo(object, PaginateQueryType.END_AT);
        return this;
    }

    /**
     * Include entries that are lower than the entry specified
     * by the given value.
     *
     * @param object EntityObject.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> endBefore(T object) {
        updatePaginateInfo(object, PaginateQueryType.END_BEFORE);
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to start with {@code value}.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> beginsWith(@NonNull String fieldName, @NonNull String value) {
        // There is no declared-type check here; addQueryCondition only confirms that the field
        // exists. The local query uses LIKE with value + "%", so "ab" matches "abc".
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        addQueryCondition(fieldName, PredicateQueryType.BEGINS_WITH.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sb);
        mFetchRequest.addSelectionArgs(value + "%");
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to start with {@code value}.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> beginsWith(@NonNull String fieldName, @NonNull Text value) {
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        // The Text value is recorded with the String field type.
        addQueryCondition(fieldName, PredicateQueryType.BEGINS_WITH.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value.get());
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sb);
        mFetchRequest.addSelectionArgs(value.get() + "%");
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to end with {@code value}.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> endsWith(@NonNull String fieldName, @NonNull String value) {
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        addQueryCondition(fieldName, PredicateQueryType.ENDS_WITH.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sb);
        // LIKE with "%" + value, so "bc" matches "abc".
        mFetchRequest.addSelectionArgs("%" + value);
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to end with {@code value}.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> endsWith(@NonNull String fieldName, @NonNull Text value) {
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        addQueryCondition(fieldName, PredicateQueryType.ENDS_WITH.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value.get());
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sb);
        mFetchRequest.addSelectionArgs("%" + value.get());
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be null.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> isNull(@NonNull String fieldName) {
        checkFieldValidity(fieldName);
        // Adds no value and no selection argument; the SQL test has no placeholder.
        addQueryCondition(fieldName, PredicateQueryType.IS_NULL.getValue());
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" is null ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to be not null.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> isNotNull(@NonNull String fieldName) {
        checkFieldValidity(fieldName);
        addQueryCondition(fieldName, PredicateQueryType.IS_NOT_NULL.getValue());
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" is not null ");
        mFetchRequest.setSqlRequest(sb);
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to contain {@code value}.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> contains(@NonNull String fieldName, @NonNull String value) {
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkStringLength(value);
        CloudDBHelper.checkNoNullChar(value);
        addQueryCondition(fieldName, PredicateQueryType.CONTAINS.getValue(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sb);
        // LIKE with "%" + value + "%", so "ab" matches "xaby".
        mFetchRequest.addSelectionArgs("%" + value + "%");
        return this;
    }

    /**
     * Adds a condition that requires the value of {@code fieldName} to contain {@code value}.
     *
     * @param fieldName Field name. This parameter cannot be empty, or left unspecified.
     * @param value Field value.
     * @return Query criteria specified for specific fields of values.
     */
    public CloudDBZoneQuery<T> contains(@NonNull String fieldName, @NonNull Text value) {
        CloudDBHelper.checkNotNull(value, "Value must not be null.");
        CloudDBHelper.checkNoNullChar(value.get());
        // Unlike the Text forms of beginsWith and endsWith, this records the Text field type.
        addQueryCondition(fieldName, PredicateQueryType.CONTAINS.getValue(), FieldType.OBJECT_FIELD_TYPE_TEXT, value.get());
        StringBuilder sb = mFetchRequest.getSqlRequest();
        sb.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sb);
        mFetchRequest.addSelectionArgs("%" + value.get() + "%");
        return this;
    }

    /**
     * Build the fetch request of an aggregate query.
     *
     * @param fieldName Field name.
     * @param type the aggregate query type.
     * @return the {@link FetchRequest} of this query.
     */
    FetchRequest getAggregateFetchRequest(@NonNull String fieldName, AggregateQueryType type) {
        Field field = checkFieldValidity(fieldName);

        // COUNT accepts any field type and skips the encryption check; other aggregates need a
        // numeric field. This encryption check matches the enum constant name rather than
        // getName().
        if (type != AggregateQueryType.COUNT) {
            checkNumericFieldTypeValidity(field);
            checkSupportForEncryptField(ModelAnnotationUtil.isEntireEncrypted(field), type.name());
        }
        // The aggregate condition stays in queryConditions for good; only the target fields are
        // restored afterwards.
        addQueryCondition(fieldName, type.getName());

        // Target fields are stashed, extended with "<name>(<field>)", used to generate the native
        // request, then reverted. The query's own target fields are left as before. The lock keeps
        // this swap from interleaving with getFetchRequest.
        synchronized (lock) {
            mFetchRequest.stashTargetFields();
            String targetFields = mFetchRequest.getTargetFields();
            targetFields = targetFields + type.getName() + "(" + fieldName + ")";
            mFetchRequest.setTargetFields(targetFields);
            generateQueryCondition();
            mFetchRequest.generateNativeFetchRequest();
            mFetchRequest.revertTargetFields();
        }

        return mFetchRequest;
    }

    /**
     * generate the native part of the {@link FetchRequest}
     *
     * @return the {@link FetchRequest} of this query.
     */
    FetchRequest getFetchRequest() {
        // Only regenerates the native request; generateQueryCondition is not called here.
        synchronized (lock) {
            mFetchRequest.generateNativeFetchRequest();
        }
        return mFetchRequest;
    }

    void generateQueryCondition() {
        try {
            // Pagination conditions are merged into queryConditions first, so the serialized
            // queryConditions object includes them.
            generatePaginationCondition();
            JSONObject queryJson = new JSONObject();
            queryJson.put("queryConditions", queryConditions);
            String jsonCondition = queryJson.toString();
            mFetchRequest.setQueryCondition(jsonCondition);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * get the field names of the OrderBy and EqualTo query conditions.
     *
     * @return the field names as one string.
     */
    String getIndexByQueryCondition() {
        // Collects, in call order, the fields of OrderBy and EqualTo conditions with any #ope
        // suffix removed, and returns List.toString, e.g. "[age, id]". After pagination has been
        // generated, this also includes the appended primary keys.
        List<String> indexKeys = new ArrayList<>();
        try {
            for (int i = 0; i < queryConditions.length(); i++) {
                Object conditionType = queryConditions.getJSONObject(i).get("conditionType");
                if (PredicateQueryType.ORDER_BY.getValue().equals(conditionType)
                        || PredicateQueryType.EQUAL_TO.getValue().equals(conditionType)) {
                    Object fieldName = queryConditions.getJSONObject(i).get("fieldName");
                    if (fieldName instanceof String) {
                        indexKeys.add(((String) fieldName).split("#")[0]);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
        return indexKeys.toString();
    }

    /**
     * True once a pagination call has succeeded.
     */
    boolean getPaginateFlag() {
        return isPaginate;
    }

    static class AggregateQueryResult<E extends Number> {
        private E result;

        Number getNumberResult() {
            return result;
        }
    }

    /**
     * Defines related query policy.
     */
    public enum CloudDBZoneQueryPolicy {
        /**
         * Queries data from the local storage only.
         */
        POLICY_QUERY_FROM_LOCAL_ONLY(1),

        /**
         * Queries data from the cloud only.
         */
        POLICY_QUERY_FROM_CLOUD_ONLY(2),

        /**
         * Default query policy.
         */
        POLICY_QUERY_DEFAULT(3);

        private final int sourceIndex;

        CloudDBZoneQueryPolicy(int sourceIndex) {
            this.sourceIndex = sourceIndex;
        }

        public int getIndex() {
            return sourceIndex;
        }
    }
}
