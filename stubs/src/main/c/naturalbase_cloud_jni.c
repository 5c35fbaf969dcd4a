// Stand-in for the cloud database engine libnaturalbase_cloud_jni.so (006): every native the Java classes declare, on SQLite.
/*
 * An object type is a table, a zone is a SQLite file beside the instance's own file (which lists the zones), a query
 * runs the SQL that the Java query builder writes. There is no cloud: a zone's local file stands for it. A write while
 * the zone's network is off stays unsynced (naturalbase_syncstatus 1) until the network is on again. Creator and last
 * modifier are the user that CertificateService.getUserInfo reports. Snapshot listeners are called at subscription and
 * after each write to their object type, on the writing thread.
 */
#include <jni.h>
#include <pthread.h>
#include <sqlite3.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define E (*env)
#define PKG "com/huawei/agconnect/cloud/database/"
#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_huawei_agconnect_cloud_database_##cls##_##name
#define P(h) ((void *) (intptr_t) (h))
#define H(p) ((jlong) (intptr_t) (p))

/* FieldType values, query policy and sync property values, AGConnectCloudDBException codes. */
enum { T_STRING, T_BOOLEAN, T_SHORT, T_INT, T_LONG, T_DOUBLE, T_FLOAT, T_DATE, T_BYTES, T_BYTE, T_TEXT, T_COUNT };
enum { POLICY_LOCAL_ONLY = 1, CLOUD_CACHE = 2, OP_DELETE = 2 };
enum { FAILED_PRECONDITION = 3, UNKNOWN = 5 };

static const char *VERSION = "naturalbase_version", *SYNC_STATUS = "naturalbase_syncstatus",
    *CREATOR = "naturalbase_creator", *LAST_MODIFIER = "naturalbase_lastmodifier";

/* A value; type 0 is null, else a SQLite type. Text is UTF-16, n bytes long. */
typedef struct { int type; sqlite3_int64 i; double d; void *p; int n; } cell;
typedef struct { char *name, *index; int type, pk, notnull, encrypted; cell *def; } field;
typedef struct { char *name, *canonical; int n; field **f; } schema;
typedef struct { int n; char **names; cell *cells; } data;
typedef struct { char *table; data *d; } object;
typedef struct { char *table, *sql; jclass cls; int nargs; cell *args; } fetch;
typedef struct { schema *s; jclass cls; int n; cell **rows; } list;
typedef struct { list *all, *ups, *del; } snap;
typedef struct { char *name; int sync, access; } config;
typedef struct sub { char *id; fetch *f; jobject listener; list *last; struct sub *next; } sub;
typedef struct zone { char *name; int sync, refs, offline; sqlite3 *db; sub *subs; struct zone *next; } zone;

static struct {
    sqlite3 *meta;
    schema **types;
    int ntypes, nevents, nextsub;
    zone *zones;
    char *userkey;
    jobject *events;
} eng;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static jclass cExc, cString, cText, cBoolean, cNumber, cFloat, cDouble, cDate, cBytes, cSnap, cObjList, cConfig, cCert,
    cBox[T_COUNT];
static jmethodID mExc, mBoolValue, mLongValue, mDoubleValue, mTextGet, mTextNew, mDateNew, mDateTime, mListAdd,
    mListSize, mListGet, mKey, mValue, mIntValue, mSnapNew, mObjListNew, mConfigNew, mConfigName, mSync, mAccess,
    mUserInfo, mUserId, mOnSnapshot, mOnEvent, mBoxOf[T_COUNT];
static jfieldID fZoneHandle, fZoneId, fSnapHandle, fPending, fFromCloud, fSnapAll, fSnapUps, fSnapDel, fListHandle,
    fVersion, fResult;

static const char *SIG[T_COUNT] = {"Ljava/lang/String;", "Ljava/lang/Boolean;", "Ljava/lang/Short;",
    "Ljava/lang/Integer;", "Ljava/lang/Long;", "Ljava/lang/Double;", "Ljava/lang/Float;", "Ljava/util/Date;", "[B",
    "Ljava/lang/Byte;", "L" PKG "Text;"};
static const char *BOX[T_COUNT][2] = {[T_BOOLEAN] = {"java/lang/Boolean", "(Z)Ljava/lang/Boolean;"},
    [T_SHORT] = {"java/lang/Short", "(S)Ljava/lang/Short;"}, [T_INT] = {"java/lang/Integer", "(I)Ljava/lang/Integer;"},
    [T_LONG] = {"java/lang/Long", "(J)Ljava/lang/Long;"}, [T_DOUBLE] = {"java/lang/Double", "(D)Ljava/lang/Double;"},
    [T_FLOAT] = {"java/lang/Float", "(F)Ljava/lang/Float;"}, [T_BYTE] = {"java/lang/Byte", "(B)Ljava/lang/Byte;"}};

static jclass global(JNIEnv *env, const char *name) {
    jclass c = E->FindClass(env, name);
    return c ? E->NewGlobalRef(env, c) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass c;
    cExc = global(env, PKG "exceptions/AGConnectCloudDBException");
    mExc = E->GetMethodID(env, cExc, "<init>", "(Ljava/lang/String;I)V");
    cString = global(env, "java/lang/String");
    cText = global(env, PKG "Text");
    mTextNew = E->GetMethodID(env, cText, "<init>", "(Ljava/lang/String;)V");
    mTextGet = E->GetMethodID(env, cText, "get", "()Ljava/lang/String;");
    cBoolean = global(env, "java/lang/Boolean");
    mBoolValue = E->GetMethodID(env, cBoolean, "booleanValue", "()Z");
    cNumber = global(env, "java/lang/Number");
    mLongValue = E->GetMethodID(env, cNumber, "longValue", "()J");
    mDoubleValue = E->GetMethodID(env, cNumber, "doubleValue", "()D");
    cFloat = global(env, "java/lang/Float");
    cDouble = global(env, "java/lang/Double");
    cDate = global(env, "java/util/Date");
    mDateNew = E->GetMethodID(env, cDate, "<init>", "(J)V");
    mDateTime = E->GetMethodID(env, cDate, "getTime", "()J");
    cBytes = global(env, "[B");
    for (int t = 0; t < T_COUNT; t++) {
        if (BOX[t][0]) {
            cBox[t] = global(env, BOX[t][0]);
            mBoxOf[t] = E->GetStaticMethodID(env, cBox[t], "valueOf", BOX[t][1]);
        }
    }
    c = E->FindClass(env, "java/util/List");
    mListAdd = E->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    mListSize = E->GetMethodID(env, c, "size", "()I");
    mListGet = E->GetMethodID(env, c, "get", "(I)Ljava/lang/Object;");
    c = E->FindClass(env, "java/util/Map$Entry");
    mKey = E->GetMethodID(env, c, "getKey", "()Ljava/lang/Object;");
    mValue = E->GetMethodID(env, c, "getValue", "()Ljava/lang/Object;");
    mIntValue = E->GetMethodID(env, E->FindClass(env, "java/lang/Integer"), "intValue", "()I");
    cSnap = global(env, PKG "CloudDBZoneSnapshot");
    mSnapNew = E->GetMethodID(env, cSnap, "<init>", "()V");
    fSnapHandle = E->GetFieldID(env, cSnap, "nativeHandle", "J");
    fPending = E->GetFieldID(env, cSnap, "isPendingWrites", "Z");
    fFromCloud = E->GetFieldID(env, cSnap, "isSourceFromCloud", "Z");
    fSnapAll = E->GetFieldID(env, cSnap, "snapshotObjects", "L" PKG "CloudDBZoneObjectList;");
    fSnapUps = E->GetFieldID(env, cSnap, "upsertedObjects", "L" PKG "CloudDBZoneObjectList;");
    fSnapDel = E->GetFieldID(env, cSnap, "deletedObjects", "L" PKG "CloudDBZoneObjectList;");
    cObjList = global(env, PKG "CloudDBZoneObjectList");
    mObjListNew = E->GetMethodID(env, cObjList, "<init>", "()V");
    fListHandle = E->GetFieldID(env, cObjList, "mNativeObjectListHandle", "J");
    cConfig = global(env, PKG "CloudDBZoneConfig");
    mConfigNew = E->GetMethodID(env, cConfig, "<init>", "(Ljava/lang/String;II)V");
    mConfigName = E->GetMethodID(env, cConfig, "getCloudDBZoneName", "()Ljava/lang/String;");
    mSync = E->GetMethodID(env, cConfig, "getSyncPropertyValue", "()I");
    mAccess = E->GetMethodID(env, cConfig, "getAccessPropertyValue", "()I");
    c = E->FindClass(env, PKG "CloudDBZone");
    fZoneHandle = E->GetFieldID(env, c, "mNativeNSHandle", "J");
    fZoneId = E->GetFieldID(env, c, "mCloudDBZoneID", "Ljava/lang/String;");
    fVersion = E->GetFieldID(env, E->FindClass(env, PKG "CloudDBZoneObject"), "mVersion", "J");
    c = E->FindClass(env, PKG "CloudDBZoneQuery$AggregateQueryResult");
    fResult = E->GetFieldID(env, c, "result", "Ljava/lang/Number;");
    cCert = global(env, PKG "CertificateService");
    mUserInfo = E->GetStaticMethodID(env, cCert, "getUserInfo", "()L" PKG "UserInfo;");
    mUserId = E->GetMethodID(env, E->FindClass(env, PKG "UserInfo"), "getUserId", "()Ljava/lang/String;");
    mOnSnapshot = E->GetMethodID(env, E->FindClass(env, PKG "OnSnapshotListener"), "onSnapshot",
        "(L" PKG "CloudDBZoneSnapshot;L" PKG "exceptions/AGConnectCloudDBException;)V");
    mOnEvent = E->GetMethodID(env, E->FindClass(env, PKG "AGConnectCloudDB$EventListener"), "onEvent",
        "(L" PKG "AGConnectCloudDB$EventType;)V");
    return E->ExceptionCheck(env) ? JNI_ERR : JNI_VERSION_1_6;
}

/* ---- helpers ---- */

static void fail(JNIEnv *env, const char *msg, int code) {
    jstring s = E->NewStringUTF(env, msg);
    E->Throw(env, E->NewObject(env, cExc, mExc, s, code));
}

static char *utf(JNIEnv *env, jstring s) {
    if (!s) {
        return NULL;
    }
    const char *c = E->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    E->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void mkdirs(const char *file) {
    char *p = strdup(file);
    for (char *s = strchr(p + 1, '/'); s; s = strchr(s + 1, '/')) {
        *s = 0;
        mkdir(p, 0700);
        *s = '/';
    }
    free(p);
}

static void text16(JNIEnv *env, jstring s, cell *c) {
    c->type = SQLITE_TEXT;
    c->n = E->GetStringLength(env, s) * 2;
    c->p = malloc(c->n + 2);
    E->GetStringRegion(env, s, 0, c->n / 2, c->p);
}

/* A Java value (boxed number, Boolean, String, Text, Date, byte[] or null) as a cell. */
static void to_cell(JNIEnv *env, jobject o, cell *c) {
    memset(c, 0, sizeof *c);
    if (o && E->IsInstanceOf(env, o, cText)) {
        o = E->CallObjectMethod(env, o, mTextGet);
    }
    if (!o) {
        return;
    } else if (E->IsInstanceOf(env, o, cString)) {
        text16(env, o, c);
    } else if (E->IsInstanceOf(env, o, cBoolean)) {
        c->type = SQLITE_INTEGER;
        c->i = E->CallBooleanMethod(env, o, mBoolValue);
    } else if (E->IsInstanceOf(env, o, cFloat) || E->IsInstanceOf(env, o, cDouble)) {
        c->type = SQLITE_FLOAT;
        c->d = E->CallDoubleMethod(env, o, mDoubleValue);
    } else if (E->IsInstanceOf(env, o, cNumber)) {
        c->type = SQLITE_INTEGER;
        c->i = E->CallLongMethod(env, o, mLongValue);
    } else if (E->IsInstanceOf(env, o, cDate)) {
        c->type = SQLITE_INTEGER;
        c->i = E->CallLongMethod(env, o, mDateTime);
    } else if (E->IsInstanceOf(env, o, cBytes)) {
        c->type = SQLITE_BLOB;
        c->n = E->GetArrayLength(env, o);
        c->p = malloc(c->n + 1);
        E->GetByteArrayRegion(env, o, 0, c->n, c->p);
    }
}

/* A cell as the Java value of a field of type t. */
static jobject to_java(JNIEnv *env, int t, const cell *c) {
    jvalue v;
    sqlite3_int64 i = c->type == SQLITE_FLOAT ? (sqlite3_int64) c->d : c->i;
    double d = c->type == SQLITE_FLOAT ? c->d : (double) c->i;
    if (!c->type) {
        return NULL;
    } else if (t == T_STRING || t == T_TEXT) {
        jstring s = E->NewString(env, c->p, c->n / 2);
        return t == T_STRING ? s : E->NewObject(env, cText, mTextNew, s);
    } else if (t == T_BYTES) {
        jbyteArray a = E->NewByteArray(env, c->n);
        E->SetByteArrayRegion(env, a, 0, c->n, c->p);
        return a;
    } else if (t == T_DATE) {
        return E->NewObject(env, cDate, mDateNew, (jlong) i);
    }
    switch (t) {
        case T_BOOLEAN: v.z = i != 0; break;
        case T_BYTE: v.b = (jbyte) i; break;
        case T_SHORT: v.s = (jshort) i; break;
        case T_INT: v.i = (jint) i; break;
        case T_FLOAT: v.f = (jfloat) d; break;
        case T_DOUBLE: v.d = d; break;
        default: v.j = i; t = T_LONG; break;
    }
    return E->CallStaticObjectMethodA(env, cBox[t], mBoxOf[t], &v);
}

static void bind(sqlite3_stmt *st, int i, const cell *c) {
    switch (c->type) {
        case SQLITE_INTEGER: sqlite3_bind_int64(st, i, c->i); break;
        case SQLITE_FLOAT: sqlite3_bind_double(st, i, c->d); break;
        case SQLITE_TEXT: sqlite3_bind_text16(st, i, c->p, c->n, SQLITE_TRANSIENT); break;
        case SQLITE_BLOB: sqlite3_bind_blob(st, i, c->p, c->n, SQLITE_TRANSIENT); break;
        default: sqlite3_bind_null(st, i); break;
    }
}

static void read_cell(sqlite3_stmt *st, int i, cell *c) {
    memset(c, 0, sizeof *c);
    c->type = sqlite3_column_type(st, i);
    if (c->type == SQLITE_INTEGER) {
        c->i = sqlite3_column_int64(st, i);
    } else if (c->type == SQLITE_FLOAT) {
        c->d = sqlite3_column_double(st, i);
    } else if (c->type == SQLITE_TEXT || c->type == SQLITE_BLOB) {
        const void *p = c->type == SQLITE_TEXT ? sqlite3_column_text16(st, i) : sqlite3_column_blob(st, i);
        c->n = c->type == SQLITE_TEXT ? sqlite3_column_bytes16(st, i) : sqlite3_column_bytes(st, i);
        c->p = malloc(c->n + 2);
        memcpy(c->p, p, c->n);
    } else {
        c->type = 0;
    }
}

static void copy_cell(cell *to, const cell *from) {
    *to = *from;
    if (from->p) {
        to->p = malloc(from->n + 2);
        memcpy(to->p, from->p, from->n);
    }
}

static int same_cell(const cell *a, const cell *b) {
    return a->type == b->type && a->i == b->i && a->d == b->d && a->n == b->n && (!a->n || !memcmp(a->p, b->p, a->n));
}

static schema *type_of(const char *name) {
    for (int i = 0; i < eng.ntypes; i++) {
        if (!strcmp(eng.types[i]->name, name)) {
            return eng.types[i];
        }
    }
    return NULL;
}

static int field_index(const schema *s, const char *name) {
    for (int i = 0; s && i < s->n; i++) {
        if (!strcmp(s->f[i]->name, name)) {
            return i;
        }
    }
    return -1;
}

/* The value an object holds under a column name; null when it holds none. */
static const cell *value_of(const object *o, const char *name) {
    static const cell none;
    for (int i = 0; i < o->d->n; i++) {
        if (o->d->names[i] && !strcmp(o->d->names[i], name)) {
            return &o->d->cells[i];
        }
    }
    return &none;
}

static void free_data(data *d) {
    for (int i = 0; d && i < d->n; i++) {
        free(d->names[i]);
        free(d->cells[i].p);
    }
    if (d) {
        free(d->names);
        free(d->cells);
        free(d);
    }
}

static void free_object(object *o) {
    if (o) {
        free_data(o->d);
        free(o->table);
        free(o);
    }
}

static void free_fetch(JNIEnv *env, fetch *f) {
    for (int i = 0; i < f->nargs; i++) {
        free(f->args[i].p);
    }
    E->DeleteGlobalRef(env, f->cls);
    free(f->args);
    free(f->table);
    free(f->sql);
    free(f);
}

static list *new_list(JNIEnv *env, schema *s, jclass cls) {
    list *l = calloc(1, sizeof *l);
    l->s = s;
    l->cls = E->NewGlobalRef(env, cls);
    return l;
}

/* Append row to l, which owns it from then on. */
static void append_row(list *l, cell *row) {
    l->rows = realloc(l->rows, (l->n + 1) * sizeof *l->rows);
    l->rows[l->n++] = row;
}

static void add_row(list *l, const cell *row) {
    cell *r = malloc(l->s->n * sizeof *r);
    for (int k = 0; k < l->s->n; k++) {
        copy_cell(&r[k], &row[k]);
    }
    append_row(l, r);
}

static void clear_list(list *l) {
    for (int i = 0; i < l->n; i++) {
        for (int k = 0; k < l->s->n; k++) {
            free(l->rows[i][k].p);
        }
        free(l->rows[i]);
    }
    free(l->rows);
    l->rows = NULL;
    l->n = 0;
}

static void free_list(JNIEnv *env, list *l) {
    if (l) {
        clear_list(l);
        E->DeleteGlobalRef(env, l->cls);
        free(l);
    }
}

/* Whether l holds row, comparing every column or only the primary key. */
static int has_row(const list *l, const cell *row, int key_only) {
    for (int i = 0; i < l->n; i++) {
        int same = 1;
        for (int k = 0; k < l->s->n && same; k++) {
            same = (key_only && !l->s->f[k]->pk) || same_cell(&l->rows[i][k], &row[k]);
        }
        if (same) {
            return 1;
        }
    }
    return 0;
}

static int has_pending_writes(const list *l) {
    int k = field_index(l->s, SYNC_STATUS);
    for (int i = 0; k >= 0 && i < l->n; i++) {
        if (l->rows[i][k].i == 1) {
            return 1;
        }
    }
    return 0;
}

static zone *zone_named(const char *name, int create) {
    zone *z = eng.zones;
    while (z && strcmp(z->name, name)) {
        z = z->next;
    }
    if (!z && create) {
        z = calloc(1, sizeof *z);
        z->name = strdup(name);
        z->next = eng.zones;
        eng.zones = z;
    }
    return z;
}

static const char *sql_type(int t) {
    return t == T_DOUBLE || t == T_FLOAT ? "REAL" : t == T_STRING || t == T_TEXT ? "TEXT" : t == T_BYTES ? "BLOB"
        : "INTEGER";
}

static void append_keys(sqlite3_str *q, const schema *s, const char *sep, const char *each) {
    for (int i = 0, first = 1; i < s->n; i++) {
        if (s->f[i]->pk) {
            sqlite3_str_appendf(q, "%s\"%w\"%s", first ? "" : sep, s->f[i]->name, each);
            first = 0;
        }
    }
}

static int create_table(sqlite3 *db, const schema *s) {
    sqlite3_str *q = sqlite3_str_new(db);
    sqlite3_str_appendf(q, "CREATE TABLE IF NOT EXISTS \"%w\" (", s->name);
    for (int i = 0; i < s->n; i++) {
        sqlite3_str_appendf(q, "\"%w\" %s%s, ", s->f[i]->name, sql_type(s->f[i]->type),
            s->f[i]->notnull ? " NOT NULL" : "");
    }
    sqlite3_str_appendall(q, "PRIMARY KEY (");
    append_keys(q, s, ", ", "");
    sqlite3_str_appendall(q, "))");
    char *sql = sqlite3_str_finish(q);
    int rc = sqlite3_exec(db, sql, NULL, NULL, NULL);
    sqlite3_free(sql);
    return rc;
}

/* Insert an object, or on a key conflict replace every column but the creator and count the version up. */
static char *upsert_sql(const schema *s) {
    sqlite3_str *q = sqlite3_str_new(NULL);
    sqlite3_str_appendf(q, "INSERT INTO \"%w\" (", s->name);
    for (int i = 0; i < s->n; i++) {
        sqlite3_str_appendf(q, "%s\"%w\"", i ? ", " : "", s->f[i]->name);
    }
    sqlite3_str_appendall(q, ") VALUES (?");
    for (int i = 1; i < s->n; i++) {
        sqlite3_str_appendall(q, ", ?");
    }
    sqlite3_str_appendall(q, ") ON CONFLICT (");
    append_keys(q, s, ", ", "");
    sqlite3_str_appendall(q, ") DO UPDATE SET ");
    for (int i = 0, first = 1; i < s->n; i++) {
        const char *n = s->f[i]->name;
        if (s->f[i]->pk || !strcmp(n, CREATOR)) {
            continue;
        }
        if (!strcmp(n, VERSION)) {
            sqlite3_str_appendf(q, "%s\"%w\" = \"%w\".\"%w\" + 1", first ? "" : ", ", n, s->name, n);
        } else {
            sqlite3_str_appendf(q, "%s\"%w\" = excluded.\"%w\"", first ? "" : ", ", n, n);
        }
        first = 0;
    }
    return sqlite3_str_finish(q);
}

/* Upsert or delete one object; the count of rows changed, or -1 with the error left in the zone's database. */
static int write_object(zone *z, const schema *s, const object *o, int del, const cell *user) {
    sqlite3_stmt *st;
    char *sql;
    if (del) {
        sqlite3_str *q = sqlite3_str_new(NULL);
        sqlite3_str_appendf(q, "DELETE FROM \"%w\" WHERE ", s->name);
        append_keys(q, s, " AND ", " = ?");
        sql = sqlite3_str_finish(q);
    } else {
        sql = upsert_sql(s);
    }
    int rc = sqlite3_prepare_v2(z->db, sql, -1, &st, NULL);
    sqlite3_free(sql);
    if (rc != SQLITE_OK) {
        return -1;
    }
    for (int i = 0, k = 1; i < s->n; i++) {
        const field *f = s->f[i];
        const cell *v = value_of(o, f->name);
        cell set = {.type = SQLITE_INTEGER};
        if (del && !f->pk) {
            continue;
        } else if (!del && !strcmp(f->name, VERSION)) {
            set.i = 1;
            v = &set;
        } else if (!del && !strcmp(f->name, SYNC_STATUS)) {
            set.i = z->sync == CLOUD_CACHE && !z->offline ? 0 : 1;
            v = &set;
        } else if (!del && (!strcmp(f->name, CREATOR) || !strcmp(f->name, LAST_MODIFIER)) && user->type) {
            v = user;
        }
        bind(st, k++, !v->type && f->def && !del ? f->def : v);
    }
    rc = sqlite3_step(st);
    sqlite3_finalize(st);
    return rc == SQLITE_DONE ? sqlite3_changes(z->db) : -1;
}

/* The signed-in user's id as a text cell, or null when no user is signed in. */
static void user_cell(JNIEnv *env, cell *c) {
    memset(c, 0, sizeof *c);
    jobject info = E->CallStaticObjectMethod(env, cCert, mUserInfo);
    jstring id = E->ExceptionCheck(env) || !info ? NULL : E->CallObjectMethod(env, info, mUserId);
    E->ExceptionClear(env);
    if (id && E->GetStringLength(env, id) > 0) {
        text16(env, id, c);
    }
}

/* Run sql (the fetch's own if null) with the fetch's arguments, adding each row to l in schema order. */
static int run_query(sqlite3 *db, const fetch *f, const char *sql, list *l) {
    sqlite3_stmt *st;
    int rc = sqlite3_prepare_v2(db, sql ? sql : f->sql, -1, &st, NULL);
    if (rc != SQLITE_OK) {
        return rc;
    }
    for (int i = 0; i < f->nargs; i++) {
        bind(st, i + 1, &f->args[i]);
    }
    int cols = sqlite3_column_count(st), *field_of = malloc((cols + 1) * sizeof *field_of);
    for (int c = 0; c < cols; c++) {
        field_of[c] = field_index(l->s, sqlite3_column_name(st, c));
    }
    while ((rc = sqlite3_step(st)) == SQLITE_ROW) {
        cell *row = calloc(l->s->n, sizeof *row);
        for (int c = 0; c < cols; c++) {
            if (field_of[c] >= 0) {
                read_cell(st, c, &row[field_of[c]]);
            }
        }
        append_row(l, row);
    }
    free(field_of);
    sqlite3_finalize(st);
    return rc == SQLITE_DONE ? SQLITE_OK : rc;
}

static jobject java_list(JNIEnv *env, list *l) {
    jobject o = E->NewObject(env, cObjList, mObjListNew);
    E->SetLongField(env, o, fListHandle, H(l));
    return o;
}

static void set_list(JNIEnv *env, jobject snapshot, jfieldID field, list *l) {
    jobject o = java_list(env, l);
    E->SetObjectField(env, snapshot, field, o);
    E->DeleteLocalRef(env, o);
}

/* A listener's snapshot of now: the objects upserted and deleted since the last one are those not in it before. */
static jobject listener_snapshot(JNIEnv *env, const zone *z, sub *s, list *now) {
    snap *sn = malloc(sizeof *sn);
    sn->all = now;
    sn->ups = new_list(env, now->s, now->cls);
    sn->del = new_list(env, now->s, now->cls);
    for (int i = 0; i < now->n; i++) {
        if (!has_row(s->last, now->rows[i], 0)) {
            add_row(sn->ups, now->rows[i]);
        }
    }
    for (int i = 0; i < s->last->n; i++) {
        if (!has_row(now, s->last->rows[i], 1)) {
            add_row(sn->del, s->last->rows[i]);
        }
    }
    clear_list(s->last);
    for (int i = 0; i < now->n; i++) {
        add_row(s->last, now->rows[i]);
    }
    jobject o = E->NewObject(env, cSnap, mSnapNew);
    E->SetLongField(env, o, fSnapHandle, H(sn));
    E->SetBooleanField(env, o, fFromCloud, z->sync == CLOUD_CACHE && !z->offline);
    E->SetBooleanField(env, o, fPending, has_pending_writes(now));
    set_list(env, o, fSnapAll, now);
    set_list(env, o, fSnapUps, sn->ups);
    set_list(env, o, fSnapDel, sn->del);
    return o;
}

static void call_listener(JNIEnv *env, jobject listener, jobject snapshot) {
    E->CallVoidMethod(env, listener, mOnSnapshot, snapshot, NULL);
    E->ExceptionClear(env);
    E->DeleteLocalRef(env, listener);
    E->DeleteLocalRef(env, snapshot);
}

/* Tell every subscription of the zone to the object type of its new snapshot. */
static void notify(JNIEnv *env, zone *z, const char *table) {
    jobject calls[64];
    int n = 0;
    pthread_mutex_lock(&mu);
    for (sub *s = z->subs; s && z->db && n < 64; s = s->next) {
        if (!strcmp(s->f->table, table)) {
            list *now = new_list(env, s->last->s, s->f->cls);
            if (run_query(z->db, s->f, NULL, now) == SQLITE_OK) {
                calls[n++] = E->NewLocalRef(env, s->listener);
                calls[n++] = listener_snapshot(env, z, s, now);
            } else {
                free_list(env, now);
            }
        }
    }
    pthread_mutex_unlock(&mu);
    for (int i = 0; i < n; i += 2) {
        call_listener(env, calls[i], calls[i + 1]);
    }
}

/* Open zone z's database under the lock, or throw. */
static int zone_open(JNIEnv *env, zone *z) {
    if (z->db) {
        return 1;
    }
    pthread_mutex_unlock(&mu);
    fail(env, "The CloudDBZone has been closed.", FAILED_PRECONDITION);
    return 0;
}

/* Throw the database's last error, under the lock, after rolling back the transaction if asked. */
static void fail_db(JNIEnv *env, sqlite3 *db, int rollback) {
    char *msg = strdup(sqlite3_errmsg(db));
    if (rollback) {
        sqlite3_exec(db, "ROLLBACK", NULL, NULL, NULL);
    }
    pthread_mutex_unlock(&mu);
    fail(env, msg, UNKNOWN);
    free(msg);
}

/* ---- AGConnectCloudDB ---- */

FN(jlong, AGConnectCloudDB, nativeGetInstance)(JNIEnv *env, jclass cls, jobject cert, jstring name, jstring path) {
    pthread_mutex_lock(&mu);
    if (!eng.meta) {
        char *p = utf(env, path);
        mkdirs(p);
        if (sqlite3_open(p, &eng.meta) != SQLITE_OK || sqlite3_exec(eng.meta,
            "CREATE TABLE IF NOT EXISTS zones (name TEXT PRIMARY KEY, sync INTEGER, access INTEGER)", 0, 0, 0)) {
            sqlite3_close(eng.meta);
            eng.meta = NULL;
        }
        free(p);
    }
    pthread_mutex_unlock(&mu);
    return eng.meta ? H(&eng) : 0;
}

FN(void, AGConnectCloudDB, nativeCreateObjectType)(JNIEnv *env, jobject self, jlong h, jlongArray schemas, jlong version) {
    int n = E->GetArrayLength(env, schemas);
    jlong *p = E->GetLongArrayElements(env, schemas, NULL);
    pthread_mutex_lock(&mu);
    for (int i = 0; i < n; i++) {
        schema *s = P(p[i]);
        int k = 0;
        while (k < eng.ntypes && strcmp(eng.types[k]->name, s->name)) {
            k++;
        }
        if (k == eng.ntypes) {
            eng.types = realloc(eng.types, ++eng.ntypes * sizeof *eng.types);
        }
        eng.types[k] = s;
        for (zone *z = eng.zones; z; z = z->next) {
            if (z->db) {
                create_table(z->db, s);
            }
        }
    }
    pthread_mutex_unlock(&mu);
    E->ReleaseLongArrayElements(env, schemas, p, JNI_ABORT);
}

FN(void, AGConnectCloudDB, nativeOpenNaturalStore)(JNIEnv *env, jobject self, jlong h, jboolean allow, jlong cfg,
    jobject zoneObject, jstring path, jboolean extended) {
    config *c = P(cfg);
    sqlite3_stmt *st;
    pthread_mutex_lock(&mu);
    sqlite3_prepare_v2(eng.meta, "SELECT 1 FROM zones WHERE name = ?", -1, &st, NULL);
    sqlite3_bind_text(st, 1, c->name, -1, SQLITE_STATIC);
    int exists = sqlite3_step(st) == SQLITE_ROW;
    sqlite3_finalize(st);
    if (!exists && !allow) {
        pthread_mutex_unlock(&mu);
        fail(env, "The CloudDBZone does not exist.", FAILED_PRECONDITION);
        return;
    }
    zone *z = zone_named(c->name, 1);
    if (!z->db) {
        char *p = utf(env, path);
        mkdirs(p);
        int rc = sqlite3_open(p, &z->db);
        free(p);
        if (rc != SQLITE_OK) {
            char *msg = strdup(sqlite3_errmsg(z->db));
            sqlite3_close(z->db);
            z->db = NULL;
            pthread_mutex_unlock(&mu);
            fail(env, msg, UNKNOWN);
            free(msg);
            return;
        }
        for (int i = 0; i < eng.ntypes; i++) {
            create_table(z->db, eng.types[i]);
        }
    }
    sqlite3_prepare_v2(eng.meta, "INSERT OR REPLACE INTO zones VALUES (?, ?, ?)", -1, &st, NULL);
    sqlite3_bind_text(st, 1, c->name, -1, SQLITE_STATIC);
    sqlite3_bind_int(st, 2, c->sync);
    sqlite3_bind_int(st, 3, c->access);
    sqlite3_step(st);
    sqlite3_finalize(st);
    z->sync = c->sync;
    z->refs++;
    pthread_mutex_unlock(&mu);
    E->SetLongField(env, zoneObject, fZoneHandle, H(z));
    E->SetObjectField(env, zoneObject, fZoneId, E->NewStringUTF(env, z->name));
}

FN(void, AGConnectCloudDB, nativeCloseNaturalStore)(JNIEnv *env, jobject self, jlong h, jstring id) {
    char *name = utf(env, id);
    pthread_mutex_lock(&mu);
    zone *z = zone_named(name, 0);
    if (z && z->refs > 0 && --z->refs == 0) {
        sqlite3_close(z->db);
        z->db = NULL;
    }
    pthread_mutex_unlock(&mu);
    free(name);
}

FN(void, AGConnectCloudDB, nativeDeleteNaturalStore)(JNIEnv *env, jobject self, jlong h, jstring name, jstring path) {
    char *n = utf(env, name), *p = utf(env, path);
    pthread_mutex_lock(&mu);
    zone *z = zone_named(n, 0);
    if (z && z->db) {
        /* An open zone's file stays until the zone is closed. */
        pthread_mutex_unlock(&mu);
        fail(env, "The CloudDBZone is open, close it before deleting it.", FAILED_PRECONDITION);
    } else {
        sqlite3_stmt *st;
        sqlite3_prepare_v2(eng.meta, "DELETE FROM zones WHERE name = ?", -1, &st, NULL);
        sqlite3_bind_text(st, 1, n, -1, SQLITE_STATIC);
        sqlite3_step(st);
        sqlite3_finalize(st);
        unlink(p);
        pthread_mutex_unlock(&mu);
    }
    free(n);
    free(p);
}

FN(void, AGConnectCloudDB, nativeGetNaturalStoreConfigs)(JNIEnv *env, jobject self, jlong h, jobject out) {
    sqlite3_stmt *st;
    pthread_mutex_lock(&mu);
    sqlite3_prepare_v2(eng.meta, "SELECT name, sync, access FROM zones ORDER BY name", -1, &st, NULL);
    while (sqlite3_step(st) == SQLITE_ROW) {
        jstring name = E->NewStringUTF(env, (const char *) sqlite3_column_text(st, 0));
        jobject c = E->NewObject(env, cConfig, mConfigNew, name, sqlite3_column_int(st, 1), sqlite3_column_int(st, 2));
        E->CallBooleanMethod(env, out, mListAdd, c);
        E->DeleteLocalRef(env, name);
        E->DeleteLocalRef(env, c);
    }
    sqlite3_finalize(st);
    pthread_mutex_unlock(&mu);
}

/* Network on: the zone's unsynced writes count as synced from now. */
FN(void, AGConnectCloudDB, nativeEnableNetwork)(JNIEnv *env, jobject self, jlong h, jstring name) {
    char *n = utf(env, name);
    pthread_mutex_lock(&mu);
    zone *z = zone_named(n, 1);
    z->offline = 0;
    for (int i = 0; z->db && z->sync == CLOUD_CACHE && i < eng.ntypes; i++) {
        char *sql = sqlite3_mprintf("UPDATE \"%w\" SET \"%w\" = 0", eng.types[i]->name, SYNC_STATUS);
        sqlite3_exec(z->db, sql, NULL, NULL, NULL);
        sqlite3_free(sql);
    }
    pthread_mutex_unlock(&mu);
    free(n);
}

FN(void, AGConnectCloudDB, nativeDisableNetwork)(JNIEnv *env, jobject self, jlong h, jstring name) {
    char *n = utf(env, name);
    pthread_mutex_lock(&mu);
    zone_named(n, 1)->offline = 1;
    pthread_mutex_unlock(&mu);
    free(n);
}

/* A new user key tells every event listener USER_KEY_CHANGED. */
FN(void, AGConnectCloudDB, nativeSetUserKey)(JNIEnv *env, jobject self, jlong h, jstring key, jstring oldKey) {
    char *k = utf(env, key);
    jobject listeners[64];
    int n = 0;
    pthread_mutex_lock(&mu);
    if (!eng.userkey || strcmp(eng.userkey, k)) {
        free(eng.userkey);
        eng.userkey = strdup(k);
        for (; n < eng.nevents && n < 64; n++) {
            listeners[n] = E->NewLocalRef(env, eng.events[n]);
        }
    }
    pthread_mutex_unlock(&mu);
    free(k);
    if (n > 0) {
        jclass c = E->FindClass(env, PKG "AGConnectCloudDB$EventType");
        jobject changed = E->GetStaticObjectField(env, c,
            E->GetStaticFieldID(env, c, "USER_KEY_CHANGED", "L" PKG "AGConnectCloudDB$EventType;"));
        for (int i = 0; i < n; i++) {
            E->CallVoidMethod(env, listeners[i], mOnEvent, changed);
            E->ExceptionClear(env);
        }
    }
}

/* The stand-in keeps no data encryption key: data is stored unencrypted, so there is nothing to update or ask for. */
FN(void, AGConnectCloudDB, nativeUpdateDataEncryptionKey)(JNIEnv *env, jobject self, jlong h) {
}

FN(void, AGConnectCloudDB, nativeAddDataEncryptionKeyListener)(JNIEnv *env, jclass cls, jlong h, jobject listener) {
}

FN(void, AGConnectCloudDB, nativeAddEventListener)(JNIEnv *env, jclass cls, jlong h, jobject listener) {
    pthread_mutex_lock(&mu);
    eng.events = realloc(eng.events, (eng.nevents + 1) * sizeof *eng.events);
    eng.events[eng.nevents++] = E->NewGlobalRef(env, listener);
    pthread_mutex_unlock(&mu);
}

/* ---- CloudDBZoneConfig ---- */

FN(jlong, CloudDBZoneConfig, nativeCreateNSConfig)(JNIEnv *env, jobject self, jobject config_object) {
    config *c = malloc(sizeof *c);
    c->name = utf(env, E->CallObjectMethod(env, config_object, mConfigName));
    c->sync = E->CallIntMethod(env, config_object, mSync);
    c->access = E->CallIntMethod(env, config_object, mAccess);
    return H(c);
}

FN(void, CloudDBZoneConfig, nativeDestroy)(JNIEnv *env, jobject self, jlong h) {
    config *c = P(h);
    free(c->name);
    free(c);
}

/* ---- schemas ---- */

FN(jlong, CloudDBZoneObjectSchema, nativeCreateSchema)(JNIEnv *env, jclass cls, jstring name, jstring canonical) {
    schema *s = calloc(1, sizeof *s);
    s->name = utf(env, name);
    s->canonical = utf(env, canonical);
    return H(s);
}

FN(jstring, CloudDBZoneObjectSchema, nativeGetSchemaName)(JNIEnv *env, jclass cls, jlong h) {
    return E->NewStringUTF(env, ((schema *) P(h))->name);
}

FN(void, CloudDBZoneObjectSchema, nativeAddFieldInfo)(JNIEnv *env, jclass cls, jlong h, jlong f) {
    schema *s = P(h);
    s->f = realloc(s->f, (s->n + 1) * sizeof *s->f);
    s->f[s->n++] = P(f);
}

FN(void, CloudDBZoneObjectSchema, nativeDestroy)(JNIEnv *env, jclass cls, jlong h) {
    schema *s = P(h);
    for (int i = 0; i < s->n; i++) {
        free(s->f[i]->name);
        free(s->f[i]->index);
        if (s->f[i]->def) {
            free(s->f[i]->def->p);
            free(s->f[i]->def);
        }
        free(s->f[i]);
    }
    free(s->f);
    free(s->name);
    free(s->canonical);
    free(s);
}

#define FIELD(h) ((field *) P(h))
#define FIELD_INFO(ret, name) FN(ret, CloudDBZoneObjectSchema_00024FieldInfo, name)

FIELD_INFO(jlong, nativeCreateFieldInfo)(JNIEnv *env, jobject self) {
    return H(calloc(1, sizeof(field)));
}

FIELD_INFO(void, nativeSetIndexName)(JNIEnv *env, jobject self, jlong h, jstring name) {
    free(FIELD(h)->index);
    FIELD(h)->index = utf(env, name);
}

FIELD_INFO(jstring, nativeGetFieldName)(JNIEnv *env, jobject self, jlong h) {
    return E->NewStringUTF(env, FIELD(h)->name);
}

FIELD_INFO(void, nativeSetFieldName)(JNIEnv *env, jobject self, jlong h, jstring name) {
    free(FIELD(h)->name);
    FIELD(h)->name = utf(env, name);
}

FIELD_INFO(jint, nativeGetFieldType)(JNIEnv *env, jobject self, jlong h) {
    return FIELD(h)->type;
}

FIELD_INFO(void, nativeSetFieldType)(JNIEnv *env, jobject self, jlong h, jint type) {
    FIELD(h)->type = type;
}

FIELD_INFO(jboolean, nativeIsPrimeKey)(JNIEnv *env, jobject self, jlong h) {
    return FIELD(h)->pk;
}

FIELD_INFO(void, nativeSetPrimeKey)(JNIEnv *env, jobject self, jlong h, jboolean value) {
    FIELD(h)->pk = value;
}

FIELD_INFO(jboolean, nativeIsNotNull)(JNIEnv *env, jobject self, jlong h) {
    return FIELD(h)->notnull;
}

FIELD_INFO(void, nativeSetNotNull)(JNIEnv *env, jobject self, jlong h, jboolean value) {
    FIELD(h)->notnull = value;
}

FIELD_INFO(jboolean, nativeIsIndex)(JNIEnv *env, jobject self, jlong h) {
    return FIELD(h)->index != NULL;
}

FIELD_INFO(void, nativeSetDefaultValue)(JNIEnv *env, jobject self, jlong h, jlong value) {
    FIELD(h)->def = P(value);
}

FIELD_INFO(void, nativeSetEncrypted)(JNIEnv *env, jobject self, jlong h, jboolean value) {
    FIELD(h)->encrypted = value;
}

FIELD_INFO(jboolean, nativeGetEncrypted)(JNIEnv *env, jobject self, jlong h) {
    return FIELD(h)->encrypted;
}

FN(jlong, DataValue, nativeCreate)(JNIEnv *env, jclass cls, jobject value) {
    cell *c = malloc(sizeof *c);
    to_cell(env, value, c);
    return H(c);
}

/* ---- objects ---- */

FN(jlong, ObjectData, nativeCreate)(JNIEnv *env, jclass cls, jobjectArray names, jobjectArray values) {
    data *d = malloc(sizeof *d);
    d->n = E->GetArrayLength(env, values);
    d->names = malloc(d->n * sizeof *d->names);
    d->cells = malloc(d->n * sizeof *d->cells);
    for (int i = 0; i < d->n; i++) {
        jobject name = E->GetObjectArrayElement(env, names, i), value = E->GetObjectArrayElement(env, values, i);
        d->names[i] = utf(env, name);
        to_cell(env, value, &d->cells[i]);
        E->DeleteLocalRef(env, name);
        E->DeleteLocalRef(env, value);
    }
    return H(d);
}

FN(jlong, CloudDBZoneObject, nativeCreate)(JNIEnv *env, jclass cls, jstring entity, jstring package, jlong size) {
    object *o = calloc(1, sizeof *o);
    o->table = utf(env, entity);
    return H(o);
}

FN(void, CloudDBZoneObject, nativePutNBObjectData)(JNIEnv *env, jclass cls, jlong h, jlong d) {
    object *o = P(h);
    free_data(o->d);
    o->d = P(d);
}

FN(void, CloudDBZoneObject, nativeDestroy)(JNIEnv *env, jclass cls, jlong h) {
    free_object(P(h));
}

/* ---- queries ---- */

FN(jlong, FetchRequest, nativeCreate)(JNIEnv *env, jclass cls, jstring table, jclass type, jstring sql, jobjectArray args) {
    fetch *f = malloc(sizeof *f);
    f->table = utf(env, table);
    f->sql = utf(env, sql);
    f->cls = E->NewGlobalRef(env, type);
    f->nargs = E->GetArrayLength(env, args);
    f->args = malloc((f->nargs + 1) * sizeof *f->args);
    for (int i = 0; i < f->nargs; i++) {
        jobject arg = E->GetObjectArrayElement(env, args, i);
        to_cell(env, arg, &f->args[i]);
        E->DeleteLocalRef(env, arg);
    }
    return H(f);
}

FN(void, FetchRequest, nativeDestroy)(JNIEnv *env, jclass cls, jlong h) {
    free_fetch(env, P(h));
}

FN(jlong, CloudDBZoneObjectList, nativeCreate)(JNIEnv *env, jclass cls, jlong h) {
    fetch *f = P(h);
    pthread_mutex_lock(&mu);
    list *l = new_list(env, type_of(f->table), f->cls);
    pthread_mutex_unlock(&mu);
    return H(l);
}

FN(jboolean, CloudDBZoneObjectList, nativeRelease)(JNIEnv *env, jclass cls, jlong h) {
    free_list(env, P(h));
    return JNI_TRUE;
}

FN(jint, CloudDBZoneObjectList, nativeSize)(JNIEnv *env, jobject self, jlong h) {
    return ((list *) P(h))->n;
}

/* Add the object at index to out, made with its class's no-argument constructor and given each stored field. */
FN(void, CloudDBZoneObjectList, nativeGet)(JNIEnv *env, jobject self, jlong h, jint index, jobject out) {
    list *l = P(h);
    if (index < 0 || index >= l->n) {
        return;
    }
    jobject o = E->NewObject(env, l->cls, E->GetMethodID(env, l->cls, "<init>", "()V"));
    for (int k = 0; o && k < l->s->n && !E->ExceptionCheck(env); k++) {
        const field *f = l->s->f[k];
        if (!strcmp(f->name, VERSION)) {
            E->SetLongField(env, o, fVersion, l->rows[index][k].i);
        } else if (strcmp(f->name, "rowid") && strncmp(f->name, "naturalbase_", 12) && f->type < T_COUNT) {
            jobject v = to_java(env, f->type, &l->rows[index][k]);
            E->SetObjectField(env, o, E->GetFieldID(env, l->cls, f->name, SIG[f->type]), v);
            E->DeleteLocalRef(env, v);
        }
    }
    if (o && !E->ExceptionCheck(env)) {
        E->CallBooleanMethod(env, out, mListAdd, o);
    }
}

FN(void, CloudDBZoneSnapshot, nativeRelease)(JNIEnv *env, jobject self, jlong h) {
    snap *sn = P(h);
    free_list(env, sn->all);
    free_list(env, sn->ups);
    free_list(env, sn->del);
    free(sn);
}

/* ---- CloudDBZone ---- */

/* Upsert or delete the objects behind handles in one SQLite transaction; the handles are freed. */
static jint write_all(JNIEnv *env, jlong ns, jstring type, jlongArray handles, int del) {
    zone *z = P(ns);
    char *table = utf(env, type);
    int n = E->GetArrayLength(env, handles), count = 0;
    jlong *h = E->GetLongArrayElements(env, handles, NULL);
    cell user;
    user_cell(env, &user);
    pthread_mutex_lock(&mu);
    schema *s = type_of(table);
    if (!s) {
        pthread_mutex_unlock(&mu);
        fail(env, "The object type has not been created.", FAILED_PRECONDITION);
        count = -1;
    } else if (zone_open(env, z)) {
        sqlite3_exec(z->db, "BEGIN", NULL, NULL, NULL);
        for (int i = 0; i < n && count >= 0; i++) {
            int changed = write_object(z, s, P(h[i]), del, &user);
            count = changed < 0 ? -1 : count + (del ? changed : 1);
        }
        if (count < 0) {
            fail_db(env, z->db, 1);
        } else {
            sqlite3_exec(z->db, "COMMIT", NULL, NULL, NULL);
            pthread_mutex_unlock(&mu);
            notify(env, z, table);
        }
    } else {
        count = -1;
    }
    for (int i = 0; i < n; i++) {
        free_object(P(h[i]));
    }
    E->ReleaseLongArrayElements(env, handles, h, JNI_ABORT);
    free(user.p);
    free(table);
    return count;
}

FN(jint, CloudDBZone, nativeUpsert)(JNIEnv *env, jobject self, jlong ns, jstring type, jlongArray handles) {
    return write_all(env, ns, type, handles, 0);
}

FN(jint, CloudDBZone, nativeDelete)(JNIEnv *env, jobject self, jlong ns, jstring type, jlongArray handles) {
    return write_all(env, ns, type, handles, 1);
}

/* Fill list with the rows of sql (the fetch's own if null); the snapshot, if any, tells where they come from. */
static void query(JNIEnv *env, jlong ns, jlong fh, const char *sql, int policy, jlong lh, jobject snapshot) {
    zone *z = P(ns);
    list *l = P(lh);
    pthread_mutex_lock(&mu);
    if (!l->s) {
        pthread_mutex_unlock(&mu);
        fail(env, "The object type has not been created.", FAILED_PRECONDITION);
    } else if (zone_open(env, z)) {
        clear_list(l);
        if (run_query(z->db, P(fh), sql, l) != SQLITE_OK) {
            fail_db(env, z->db, 0);
            return;
        }
        pthread_mutex_unlock(&mu);
        if (snapshot) {
            E->SetBooleanField(env, snapshot, fFromCloud,
                policy != POLICY_LOCAL_ONLY && z->sync == CLOUD_CACHE && !z->offline);
            E->SetBooleanField(env, snapshot, fPending, has_pending_writes(l));
        }
    }
}

FN(void, CloudDBZone, nativeQueryObjectList)(JNIEnv *env, jobject self, jlong ns, jlong fh, jint policy, jlong lh,
    jobject snapshot) {
    query(env, ns, fh, NULL, policy, lh, snapshot);
}

/* The same query restricted to the objects written while the network was off and not synced since. */
FN(void, CloudDBZone, nativeQueryUnsynced)(JNIEnv *env, jobject self, jlong ns, jlong fh, jlong lh) {
    const char *sql = ((fetch *) P(fh))->sql, *where = strstr(sql, " WHERE 1=1");
    char *unsynced = sqlite3_mprintf("%.*s WHERE \"%w\" = 1%s", (int) (where - sql), sql, SYNC_STATUS, where + 10);
    query(env, ns, fh, unsynced, POLICY_LOCAL_ONLY, lh, NULL);
    sqlite3_free(unsynced);
}

FN(void, CloudDBZone, nativeAggregateQuery)(JNIEnv *env, jobject self, jlong ns, jlong fh, jstring field, jint policy,
    jint type, jobject result) {
    zone *z = P(ns);
    fetch *f = P(fh);
    sqlite3_stmt *st;
    cell c = {0};
    pthread_mutex_lock(&mu);
    if (!zone_open(env, z)) {
        return;
    }
    if (sqlite3_prepare_v2(z->db, f->sql, -1, &st, NULL) != SQLITE_OK) {
        fail_db(env, z->db, 0);
        return;
    }
    for (int i = 0; i < f->nargs; i++) {
        bind(st, i + 1, &f->args[i]);
    }
    if (sqlite3_step(st) == SQLITE_ROW) {
        read_cell(st, 0, &c);
    }
    sqlite3_finalize(st);
    pthread_mutex_unlock(&mu);
    jobject number = c.type == SQLITE_INTEGER || c.type == SQLITE_FLOAT
        ? to_java(env, c.type == SQLITE_INTEGER ? T_LONG : T_DOUBLE, &c) : NULL;
    free(c.p);
    E->SetObjectField(env, result, fResult, number);
}

FN(void, CloudDBZone, nativeAddSnapshotListener)(JNIEnv *env, jobject self, jlong ns, jlong fh, jint policy,
    jobject listener, jobjectArray id) {
    zone *z = P(ns);
    fetch *from = P(fh), *f = malloc(sizeof *f);
    char name[64];
    *f = *from;
    f->table = strdup(from->table);
    f->sql = strdup(from->sql);
    f->cls = E->NewGlobalRef(env, from->cls);
    f->args = malloc((f->nargs + 1) * sizeof *f->args);
    for (int i = 0; i < f->nargs; i++) {
        copy_cell(&f->args[i], &from->args[i]);
    }
    pthread_mutex_lock(&mu);
    schema *s = type_of(f->table);
    list *now = s ? new_list(env, s, f->cls) : NULL;
    if (!s || !z->db || run_query(z->db, f, NULL, now) != SQLITE_OK) {
        pthread_mutex_unlock(&mu);
        fail(env, !s ? "The object type has not been created." : !z->db ? "The CloudDBZone has been closed."
            : "The subscription query failed.", FAILED_PRECONDITION);
        free_list(env, now);
        free_fetch(env, f);
        return;
    }
    sub *sb = calloc(1, sizeof *sb);
    snprintf(name, sizeof name, "%s-%d", z->name, ++eng.nextsub);
    sb->id = strdup(name);
    sb->f = f;
    sb->listener = E->NewGlobalRef(env, listener);
    sb->last = new_list(env, s, f->cls);
    sb->next = z->subs;
    z->subs = sb;
    jobject snapshot = listener_snapshot(env, z, sb, now);
    pthread_mutex_unlock(&mu);
    E->SetObjectArrayElement(env, id, 0, E->NewStringUTF(env, name));
    call_listener(env, E->NewLocalRef(env, listener), snapshot);
}

FN(void, ListenerHandler, nativeRemove)(JNIEnv *env, jclass cls, jlong ns, jstring id) {
    zone *z = P(ns);
    char *name = utf(env, id);
    pthread_mutex_lock(&mu);
    for (sub **p = &z->subs; *p; p = &(*p)->next) {
        if (!strcmp((*p)->id, name)) {
            sub *s = *p;
            *p = s->next;
            E->DeleteGlobalRef(env, s->listener);
            free_list(env, s->last);
            free_fetch(env, s->f);
            free(s->id);
            free(s);
            break;
        }
    }
    pthread_mutex_unlock(&mu);
    free(name);
}

/* Whether a stored object still has the version that the object read in the transaction carries. */
static int unchanged(zone *z, const object *o) {
    const schema *s = type_of(o->table);
    sqlite3_stmt *st;
    if (!s) {
        return 0;
    }
    sqlite3_str *q = sqlite3_str_new(NULL);
    sqlite3_str_appendf(q, "SELECT \"%w\" FROM \"%w\" WHERE ", VERSION, s->name);
    append_keys(q, s, " AND ", " = ?");
    char *sql = sqlite3_str_finish(q);
    int rc = sqlite3_prepare_v2(z->db, sql, -1, &st, NULL), k = 1;
    sqlite3_free(sql);
    for (int i = 0; rc == SQLITE_OK && i < s->n; i++) {
        if (s->f[i]->pk) {
            bind(st, k++, value_of(o, s->f[i]->name));
        }
    }
    int same = rc == SQLITE_OK && sqlite3_step(st) == SQLITE_ROW
        && sqlite3_column_int64(st, 0) == value_of(o, VERSION)->i;
    sqlite3_finalize(st);
    return same;
}

/* Commit the writes only if no object read in the transaction has changed since; false asks the caller to retry. */
FN(jboolean, CloudDBZone, nativeRunTransaction)(JNIEnv *env, jobject self, jlong ns, jlongArray verify, jobject entries) {
    zone *z = P(ns);
    int nv = E->GetArrayLength(env, verify), ne = E->CallIntMethod(env, entries, mListSize), ok = 1, failed = 0;
    jlong *vh = E->GetLongArrayElements(env, verify, NULL);
    char **tables = calloc(ne + 1, sizeof *tables);
    cell user;
    user_cell(env, &user);
    pthread_mutex_lock(&mu);
    if (!zone_open(env, z)) {
        E->ReleaseLongArrayElements(env, verify, vh, JNI_ABORT);
        free(tables);
        free(user.p);
        return JNI_FALSE;
    }
    sqlite3_exec(z->db, "BEGIN", NULL, NULL, NULL);
    for (int i = 0; i < nv && ok; i++) {
        ok = unchanged(z, P(vh[i]));
    }
    for (int j = 0; j < ne && ok && !failed; j++) {
        jobject entry = E->CallObjectMethod(env, entries, mListGet, j);
        jobject key = E->CallObjectMethod(env, entry, mKey);
        jlongArray handles = E->CallObjectMethod(env, entry, mValue);
        int op = E->CallIntMethod(env, key, mIntValue), n = E->GetArrayLength(env, handles);
        jlong *h = E->GetLongArrayElements(env, handles, NULL);
        for (int i = 0; i < n && !failed; i++) {
            object *o = P(h[i]);
            const schema *s = type_of(o->table);
            failed = !s || write_object(z, s, o, op == OP_DELETE, &user) < 0;
            tables[j] = o->table;
        }
        E->ReleaseLongArrayElements(env, handles, h, JNI_ABORT);
        E->DeleteLocalRef(env, entry);
        E->DeleteLocalRef(env, key);
        E->DeleteLocalRef(env, handles);
    }
    if (failed) {
        fail_db(env, z->db, 1);
    } else {
        sqlite3_exec(z->db, ok ? "COMMIT" : "ROLLBACK", NULL, NULL, NULL);
        pthread_mutex_unlock(&mu);
        for (int i = 0; i < nv; i++) {
            free_object(P(vh[i]));
        }
        /* Each object type written is told of once, however many entries wrote to it. */
        for (int j = 0; j < ne && ok; j++) {
            int first = tables[j] != NULL;
            for (int k = 0; k < j && first; k++) {
                first = !tables[k] || strcmp(tables[k], tables[j]);
            }
            if (first) {
                notify(env, z, tables[j]);
            }
        }
    }
    E->ReleaseLongArrayElements(env, verify, vh, JNI_ABORT);
    free(tables);
    free(user.p);
    return ok && !failed;
}
