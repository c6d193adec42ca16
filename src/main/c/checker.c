/* The native "checker" library of AppManager: tells whether an ad unit id is well formed,
   in AdMob's form "ca-app-pub-" digits "/" digits. */
#include <jni.h>
#include <string.h>

static const char PREFIX[] = "ca-app-pub-";

/* Skips a run of digits; returns NULL when there is none. */
static const char *digits(const char *s) {
    const char *start = s;
    while (*s >= '0' && *s <= '9') {
        s++;
    }
    return s == start ? NULL : s;
}

static jboolean isAdUnitId(JNIEnv *env, jstring adUnitID) {
    if (adUnitID == NULL) {
        return JNI_FALSE;
    }
    const char *id = (*env)->GetStringUTFChars(env, adUnitID, NULL);
    if (id == NULL) {
        return JNI_FALSE;
    }
    const char *s = strncmp(id, PREFIX, sizeof(PREFIX) - 1) == 0 ? digits(id + sizeof(PREFIX) - 1) : NULL;
    if (s != NULL && *s == '/') {
        s = digits(s + 1);
    } else {
        s = NULL;
    }
    jboolean valid = s != NULL && *s == '\0';
    (*env)->ReleaseStringUTFChars(env, adUnitID, id);
    return valid;
}

JNIEXPORT jboolean JNICALL
Java_pro_rennotec_onevpnandroid_manager_AppManager_checkFullPageAd(JNIEnv *env, jobject thiz, jstring adUnitID) {
    return isAdUnitId(env, adUnitID);
}

JNIEXPORT jboolean JNICALL
Java_pro_rennotec_onevpnandroid_manager_AppManager_checkBannerAd(JNIEnv *env, jobject thiz, jstring adUnitID) {
    return isAdUnitId(env, adUnitID);
}
