/*
 * Stand-in for the native library "ys-jni" of the melmera P2P SDK (its JNI layer and P2P core),
 * which is not here. It takes the calls of com.melmera.android.sdk.wrapper.SDKInterface and
 * com.melmera.android.sdk.manager.ServiceManager and answers them plainly: start, release, network
 * type, battery and quota are answered with 0 (success); no core thread runs, so checkIsCoreThread
 * answers -1 (not one); getUrlV1 hands back the source it was given (sent without its scheme and
 * URI-encoded) as a plain http URL the player opens directly, without the P2P proxy, and getUrl
 * hands back its URL unchanged.
 * Built by stubs/native/build.sh into target/native/libys-jni.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int hexValue(char c) {
    if (c >= '0' && c <= '9')
        return c - '0';
    if (c >= 'a' && c <= 'f')
        return c - 'a' + 10;
    if (c >= 'A' && c <= 'F')
        return c - 'A' + 10;
    return -1;
}

/* "http://" followed by the source with its %XX escapes undone. */
static jstring sourceUrl(JNIEnv *env, jstring source) {
    if (source == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, source, NULL);
    size_t length = strlen(chars);
    char *url = malloc(length + 8);
    strcpy(url, "http://");
    char *out = url + 7;
    for (size_t i = 0; i < length; i++) {
        if (chars[i] == '%' && i + 2 < length && hexValue(chars[i + 1]) >= 0 && hexValue(chars[i + 2]) >= 0) {
            *out++ = (char) (hexValue(chars[i + 1]) * 16 + hexValue(chars[i + 2]));
            i += 2;
        } else {
            *out++ = chars[i];
        }
    }
    *out = '\0';
    (*env)->ReleaseStringUTFChars(env, source, chars);
    jstring result = (*env)->NewStringUTF(env, url);
    free(url);
    return result;
}

#define IMPLEMENT(cls) \
    JNIEXPORT jint JNICALL Java_com_melmera_android_sdk_##cls##_initMelmera(JNIEnv *env, jobject self, jstring a, jstring b, jint c, jint d, jint e, jint f) { return 0; } \
    JNIEXPORT jint JNICALL Java_com_melmera_android_sdk_##cls##_releaseMelmera(JNIEnv *env, jobject self) { return 0; } \
    JNIEXPORT jint JNICALL Java_com_melmera_android_sdk_##cls##_setNetWork(JNIEnv *env, jobject self, jint type) { return 0; } \
    JNIEXPORT jint JNICALL Java_com_melmera_android_sdk_##cls##_setBattery(JNIEnv *env, jobject self, jint value) { return 0; } \
    JNIEXPORT jint JNICALL Java_com_melmera_android_sdk_##cls##_setQuota(JNIEnv *env, jobject self, jint value) { return 0; } \
    JNIEXPORT jint JNICALL Java_com_melmera_android_sdk_##cls##_checkIsCoreThread(JNIEnv *env, jobject self, jstring thread) { return -1; } \
    JNIEXPORT jstring JNICALL Java_com_melmera_android_sdk_##cls##_versionMelmera(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, "stand-in"); } \
    JNIEXPORT jstring JNICALL Java_com_melmera_android_sdk_##cls##_versionJni(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, "stand-in"); }

IMPLEMENT(wrapper_SDKInterface)
IMPLEMENT(manager_ServiceManager)

JNIEXPORT jstring JNICALL Java_com_melmera_android_sdk_wrapper_SDKInterface_getUrl(JNIEnv *env, jobject self, jstring type, jstring url) {
    return url;
}

/* ServiceManager.getUrl passes the encoded source first, then the uuid and the "&arg=" list. */
JNIEXPORT jstring JNICALL Java_com_melmera_android_sdk_wrapper_SDKInterface_getUrlV1(JNIEnv *env, jobject self, jstring source, jstring uuid, jstring args) {
    return sourceUrl(env, source);
}
