/*
 * Stand-in for the vendor's native IFTTT library libBLEairDataParse, loaded by
 * src/main/java/com/norvidor/eair/BLEairDataParse.java. It builds the IFTTT commands for an A1/S1 host
 * and reads the host's rule list, in the frame encoding of the simulated devices
 * (stubs/cn/com/broadlink/blnetworkunit/SimFrame.java): 0x5A, a tag byte, a body.
 *
 * Tags: 0x60 set rule (body: one rule), 0x61 get rules, 0x62 delete rule (int index),
 * 0x63 switch state query (int), 0x64 old-module command for a rule target
 * (int password, int message type, int device type, mac, data); the host answers with
 * 0xE0 and int count, then that many rules.
 * A rule (ints big-endian; "bytes" = int length + bytes):
 *   index, enable, id, deviceVersion, eairSensorType, eairTrigger, eairSensorValueInteger, timeEnable,
 *   start time and end time (year, month, day, hour, minute, then 7 weekday bytes),
 *   bytes mac (utf-8), bytes publicKey, bytes data, bytes itemName.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAGIC 0x5A
#define TAG_SET 0x60
#define TAG_GET 0x61
#define TAG_DELETE 0x62
#define TAG_SWITCH_STATE 0x63
#define TAG_V1_COMMAND 0x64
#define TAG_LIST 0xE0

#define IFTTT_CLASS "com/norvidor/eair/IFTTT"
#define TIME_CLASS "com/norvidor/eair/IFTTT$EairTimeInfo"
#define TIME_SIG "Lcom/norvidor/eair/IFTTT$EairTimeInfo;"

typedef struct {
    unsigned char *data;
    size_t length;
    size_t capacity;
} buffer;

static void put(buffer *b, const void *bytes, size_t n) {
    if (b->length + n > b->capacity) {
        size_t capacity = b->capacity ? b->capacity : 64;
        while (capacity < b->length + n) {
            capacity *= 2;
        }
        b->data = realloc(b->data, capacity);
        b->capacity = capacity;
    }
    memcpy(b->data + b->length, bytes, n);
    b->length += n;
}

static void put_byte(buffer *b, int v) {
    unsigned char c = (unsigned char) v;
    put(b, &c, 1);
}

static void put_int(buffer *b, jint v) {
    unsigned char c[4];
    c[0] = (unsigned char) ((v >> 24) & 0xFF);
    c[1] = (unsigned char) ((v >> 16) & 0xFF);
    c[2] = (unsigned char) ((v >> 8) & 0xFF);
    c[3] = (unsigned char) (v & 0xFF);
    put(b, c, 4);
}

static void put_array(JNIEnv *env, buffer *b, jbyteArray array) {
    jsize n = array ? (*env)->GetArrayLength(env, array) : 0;
    put_int(b, n);
    if (n > 0) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
        put(b, bytes, (size_t) n);
        (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    }
}

static void put_string(JNIEnv *env, buffer *b, jstring string) {
    if (string == NULL) {
        put_int(b, 0);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    size_t n = strlen(chars);
    put_int(b, (jint) n);
    put(b, chars, n);
    (*env)->ReleaseStringUTFChars(env, string, chars);
}

static jbyteArray to_java(JNIEnv *env, buffer *b) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) b->length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, (jsize) b->length, (const jbyte *) b->data);
    }
    free(b->data);
    return array;
}

static void start_frame(buffer *b, int tag) {
    put_byte(b, MAGIC);
    put_byte(b, tag);
}

static jint int_field(JNIEnv *env, jobject object, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->GetIntField(env, object, (*env)->GetFieldID(env, cls, name, "I"));
}

static void set_int_field(JNIEnv *env, jobject object, const char *name, jint value) {
    jclass cls = (*env)->GetObjectClass(env, object);
    (*env)->SetIntField(env, object, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static jobject object_field(JNIEnv *env, jobject object, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->GetObjectField(env, object, (*env)->GetFieldID(env, cls, name, sig));
}

static void set_object_field(JNIEnv *env, jobject object, const char *name, const char *sig, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, object);
    (*env)->SetObjectField(env, object, (*env)->GetFieldID(env, cls, name, sig), value);
}

static void put_time(JNIEnv *env, buffer *b, jobject time) {
    int i;
    jint weeks[7] = {0, 0, 0, 0, 0, 0, 0};
    if (time == NULL) {
        for (i = 0; i < 5; i++) {
            put_int(b, 0);
        }
    } else {
        jintArray array = (jintArray) object_field(env, time, "weeks", "[I");
        put_int(b, int_field(env, time, "year"));
        put_int(b, int_field(env, time, "month"));
        put_int(b, int_field(env, time, "day"));
        put_int(b, int_field(env, time, "hour"));
        put_int(b, int_field(env, time, "minute"));
        if (array != NULL) {
            jsize n = (*env)->GetArrayLength(env, array);
            (*env)->GetIntArrayRegion(env, array, 0, n < 7 ? n : 7, weeks);
        }
    }
    for (i = 0; i < 7; i++) {
        put_byte(b, weeks[i] ? 1 : 0);
    }
}

/* ---- reading a rule list ---- */

typedef struct {
    const unsigned char *data;
    size_t length;
    size_t position;
    int ok;
} reader;

static jint get_int(reader *r) {
    if (r->position + 4 > r->length) {
        r->ok = 0;
        return 0;
    }
    const unsigned char *c = r->data + r->position;
    r->position += 4;
    return (jint) (((unsigned int) c[0] << 24) | ((unsigned int) c[1] << 16) | ((unsigned int) c[2] << 8) | c[3]);
}

static int get_byte(reader *r) {
    if (r->position + 1 > r->length) {
        r->ok = 0;
        return 0;
    }
    return r->data[r->position++];
}

static jbyteArray get_array(JNIEnv *env, reader *r) {
    jint n = get_int(r);
    if (!r->ok || n < 0 || r->position + (size_t) n > r->length) {
        r->ok = 0;
        return NULL;
    }
    jbyteArray array = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, array, 0, n, (const jbyte *) (r->data + r->position));
    r->position += (size_t) n;
    return array;
}

static void get_time(JNIEnv *env, reader *r, jobject time) {
    jint weeks[7];
    int i;
    set_int_field(env, time, "year", get_int(r));
    set_int_field(env, time, "month", get_int(r));
    set_int_field(env, time, "day", get_int(r));
    set_int_field(env, time, "hour", get_int(r));
    set_int_field(env, time, "minute", get_int(r));
    for (i = 0; i < 7; i++) {
        weeks[i] = get_byte(r);
    }
    jintArray array = (*env)->NewIntArray(env, 7);
    (*env)->SetIntArrayRegion(env, array, 0, 7, weeks);
    set_object_field(env, time, "weeks", "[I", array);
}

static jobject get_rule(JNIEnv *env, reader *r) {
    jclass cls = (*env)->FindClass(env, IFTTT_CLASS);
    jobject rule = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    set_int_field(env, rule, "index", get_int(r));
    set_int_field(env, rule, "enable", get_int(r));
    set_int_field(env, rule, "id", get_int(r));
    set_int_field(env, rule, "deviceVersion", get_int(r));
    set_int_field(env, rule, "eairSensorType", get_int(r));
    set_int_field(env, rule, "eairTrigger", get_int(r));
    set_int_field(env, rule, "eairSensorValueInteger", get_int(r));
    set_int_field(env, rule, "timeEnable", get_int(r));
    get_time(env, r, object_field(env, rule, "mStartEairTimeInfo", TIME_SIG));
    get_time(env, r, object_field(env, rule, "mEndEairTimeInfo", TIME_SIG));

    jbyteArray mac = get_array(env, r);
    if (!r->ok) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, mac);
    char *chars = malloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, mac, 0, n, (jbyte *) chars);
    chars[n] = 0;
    set_object_field(env, rule, "mac", "Ljava/lang/String;", (*env)->NewStringUTF(env, chars));
    free(chars);

    set_object_field(env, rule, "publicKey", "[B", get_array(env, r));
    set_object_field(env, rule, "data", "[B", get_array(env, r));
    set_object_field(env, rule, "itemName", "[B", get_array(env, r));
    return r->ok ? rule : NULL;
}

/* ---- the six natives ---- */

JNIEXPORT jbyteArray JNICALL
Java_com_norvidor_eair_BLEairDataParse_setIFTTT(JNIEnv *env, jobject self, jobject info) {
    buffer b = {NULL, 0, 0};
    start_frame(&b, TAG_SET);
    put_int(&b, int_field(env, info, "index"));
    put_int(&b, int_field(env, info, "enable"));
    put_int(&b, int_field(env, info, "id"));
    put_int(&b, int_field(env, info, "deviceVersion"));
    put_int(&b, int_field(env, info, "eairSensorType"));
    put_int(&b, int_field(env, info, "eairTrigger"));
    put_int(&b, int_field(env, info, "eairSensorValueInteger"));
    put_int(&b, int_field(env, info, "timeEnable"));
    put_time(env, &b, object_field(env, info, "mStartEairTimeInfo", TIME_SIG));
    put_time(env, &b, object_field(env, info, "mEndEairTimeInfo", TIME_SIG));
    put_string(env, &b, (jstring) object_field(env, info, "mac", "Ljava/lang/String;"));
    put_array(env, &b, (jbyteArray) object_field(env, info, "publicKey", "[B"));
    put_array(env, &b, (jbyteArray) object_field(env, info, "data", "[B"));
    put_array(env, &b, (jbyteArray) object_field(env, info, "itemName", "[B"));
    return to_java(env, &b);
}

JNIEXPORT jbyteArray JNICALL
Java_com_norvidor_eair_BLEairDataParse_getIFTTT(JNIEnv *env, jobject self) {
    buffer b = {NULL, 0, 0};
    start_frame(&b, TAG_GET);
    return to_java(env, &b);
}

JNIEXPORT jbyteArray JNICALL
Java_com_norvidor_eair_BLEairDataParse_parseSwitchSate(JNIEnv *env, jobject self, jint switchNumber) {
    buffer b = {NULL, 0, 0};
    start_frame(&b, TAG_SWITCH_STATE);
    put_int(&b, switchNumber);
    return to_java(env, &b);
}

JNIEXPORT jbyteArray JNICALL
Java_com_norvidor_eair_BLEairDataParse_deleteIFTTT(JNIEnv *env, jobject self, jint id) {
    buffer b = {NULL, 0, 0};
    start_frame(&b, TAG_DELETE);
    put_int(&b, id);
    return to_java(env, &b);
}

/* Called as (password, message type, device type, mac, command) by the app. */
JNIEXPORT jbyteArray JNICALL
Java_com_norvidor_eair_BLEairDataParse_sendV1Device(JNIEnv *env, jobject self, jint command, jint key,
        jint os, jstring str, jbyteArray data) {
    buffer b = {NULL, 0, 0};
    start_frame(&b, TAG_V1_COMMAND);
    put_int(&b, command);
    put_int(&b, key);
    put_int(&b, os);
    put_string(env, &b, str);
    put_array(env, &b, data);
    return to_java(env, &b);
}

/* Always a result: a reply that is no rule list gives an empty list. */
JNIEXPORT jobject JNICALL
Java_com_norvidor_eair_BLEairDataParse_parseIFTTTList(JNIEnv *env, jobject self, jbyteArray value) {
    jclass resultClass = (*env)->FindClass(env, "com/norvidor/eair/IFTTTResult");
    jobject result = (*env)->NewObject(env, resultClass, (*env)->GetMethodID(env, resultClass, "<init>", "()V"));
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    set_object_field(env, result, "iftttList", "Ljava/util/ArrayList;", list);
    if (value == NULL) {
        return result;
    }

    jsize n = (*env)->GetArrayLength(env, value);
    unsigned char *bytes = malloc(n > 0 ? (size_t) n : 1);
    (*env)->GetByteArrayRegion(env, value, 0, n, (jbyte *) bytes);
    reader r = {bytes, (size_t) n, 0, 1};
    if (get_byte(&r) == MAGIC && get_byte(&r) == TAG_LIST) {
        jint count = get_int(&r);
        jint i;
        for (i = 0; i < count && r.ok; i++) {
            jobject rule = get_rule(env, &r);
            if (rule == NULL) {
                break;
            }
            (*env)->CallBooleanMethod(env, list, add, rule);
            (*env)->DeleteLocalRef(env, rule);
        }
    }
    free(bytes);
    return result;
}
