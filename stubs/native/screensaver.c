/*
 * Stand-in for the native library "screensaver" of the Cocos2d-x gallery engine, which is not
 * rebuilt. It takes the actions com.zalveno.cocos.CocosJni sends and answers as the engine does:
 * for the picture it shows it asks CocosJni.getPicFileName(position) for the file and calls back
 * CocosJni.cocosCallback(ACTION_CB_FILENAME, position). Nothing is drawn and no slide show runs:
 * pause and resume change nothing, and "finish" forgets the paths and pictures.
 * Built by stubs/native/build.sh into target/native/libscreensaver.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ACTION_LOAD_IMAGE 0
#define ACTION_ADD_PATH 1
#define ACTION_PAUSE_APP 3
#define ACTION_SHOW_IMAGE 6
#define ACTION_LOAD_INDEX 8
#define ACTION_CB_FILENAME 10

#define MAX_PATHS 8

static char searchPaths[MAX_PATHS][1024];
static int pathCount = 0;
static int picCount = 0;

/* Counts the pictures of the config file found in the search paths; -1 when there is none. */
static int countPictures(const char *configName) {
    for (int i = 0; i < pathCount; i++) {
        char path[2048];
        snprintf(path, sizeof(path), "%s/%s", searchPaths[i], configName);
        FILE *file = fopen(path, "r");
        if (file == NULL)
            continue;
        int count = 0;
        char buffer[4096];
        size_t length;
        const char *key = "\"name\"";
        size_t matched = 0;
        while ((length = fread(buffer, 1, sizeof(buffer), file)) > 0) {
            for (size_t j = 0; j < length; j++) {
                matched = buffer[j] == key[matched] ? matched + 1 : (buffer[j] == key[0] ? 1 : 0);
                if (matched == strlen(key)) {
                    count++;
                    matched = 0;
                }
            }
        }
        fclose(file);
        return count;
    }
    return -1;
}

/* Reads an integer or string value of a key in the flat JSON object the app sends. */
static const char *findValue(const char *json, const char *key) {
    char quoted[64];
    snprintf(quoted, sizeof(quoted), "\"%s\"", key);
    const char *at = strstr(json, quoted);
    if (at == NULL)
        return NULL;
    at = strchr(at + strlen(quoted), ':');
    if (at == NULL)
        return NULL;
    at++;
    while (*at == ' ' || *at == '"')
        at++;
    return at;
}

static void callback(JNIEnv *env, jclass cls, int position) {
    char info[16];
    snprintf(info, sizeof(info), "%d", position);
    jmethodID method = (*env)->GetStaticMethodID(env, cls, "cocosCallback", "(ILjava/lang/String;)V");
    if (method != NULL)
        (*env)->CallStaticVoidMethod(env, cls, method, ACTION_CB_FILENAME, (*env)->NewStringUTF(env, info));
}

/* Shows the picture at position, with the file the app names for it. */
static void showPicture(JNIEnv *env, jclass cls, int position) {
    if (position < 0 || position >= picCount)
        return;
    jmethodID method = (*env)->GetStaticMethodID(env, cls, "getPicFileName", "(I)Ljava/lang/String;");
    if (method == NULL)
        return;
    jstring name = (jstring) (*env)->CallStaticObjectMethod(env, cls, method, position);
    if ((*env)->ExceptionCheck(env) || name == NULL)
        return;
    callback(env, cls, position);
}

JNIEXPORT void JNICALL Java_com_zalveno_cocos_CocosJni_invokeAction(JNIEnv *env, jclass cls, jint action, jstring info) {
    const char *chars = info != NULL ? (*env)->GetStringUTFChars(env, info, NULL) : "";
    char text[4096];
    snprintf(text, sizeof(text), "%s", chars);
    if (info != NULL)
        (*env)->ReleaseStringUTFChars(env, info, chars);

    switch (action) {
        case ACTION_ADD_PATH:
            if (pathCount < MAX_PATHS)
                snprintf(searchPaths[pathCount++], sizeof(searchPaths[0]), "%s", text);
            break;
        case ACTION_LOAD_IMAGE:
            picCount = countPictures(text);
            showPicture(env, cls, 0);
            break;
        case ACTION_LOAD_INDEX: {
            const char *position = findValue(text, "position");
            if (position != NULL)
                showPicture(env, cls, atoi(position));
            break;
        }
        case ACTION_SHOW_IMAGE: {
            const char *position = findValue(text, "position");
            if (findValue(text, "name") != NULL && position != NULL && atoi(position) < picCount)
                callback(env, cls, atoi(position));
            break;
        }
        case ACTION_PAUSE_APP:
            if (strcmp(text, "finish") == 0) {
                pathCount = 0;
                picCount = 0;
            }
            break;
        default:
            break;
    }
}
