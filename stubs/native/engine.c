/*
 * Stand-in for the game's native engine (libtownship.so, loaded by NativeThread).
 * It renders nothing and runs no game: each callback the Java side makes into the engine is
 * recorded as one line "method arg ..." in the file named by ENGINE_STUB_LOG (stderr when unset),
 * and each query answers a plain value. The engine's folders (saves, caches, downloads, logs,
 * reports) are made under the folder named by ENGINE_STUB_DIR.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <sys/stat.h>
#include <sys/utsname.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Appends one line: the method name, then each argument, formatted by fmt:
 * 's' jstring, 'i' jint, 'j' jlong, 'z' jboolean. */
static void record(JNIEnv *env, const char *method, const char *fmt, ...) {
    char line[4096];
    size_t n = snprintf(line, sizeof line, "%s", method);
    va_list ap;
    va_start(ap, fmt);
    for (const char *f = fmt; *f && n < sizeof line; f++) {
        if (*f == 's') {
            jstring s = va_arg(ap, jstring);
            const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            n += snprintf(line + n, sizeof line - n, " %s", c ? c : "null");
            if (c) (*env)->ReleaseStringUTFChars(env, s, c);
        } else if (*f == 'i') {
            n += snprintf(line + n, sizeof line - n, " %d", va_arg(ap, jint));
        } else if (*f == 'j') {
            n += snprintf(line + n, sizeof line - n, " %lld", (long long) va_arg(ap, jlong));
        } else if (*f == 'z') {
            n += snprintf(line + n, sizeof line - n, " %s", va_arg(ap, int) ? "true" : "false");
        }
    }
    va_end(ap);
    pthread_mutex_lock(&lock);
    const char *path = getenv("ENGINE_STUB_LOG");
    FILE *out = path ? fopen(path, "a") : stderr;
    if (out) {
        fprintf(out, "%s\n", line);
        if (out != stderr) fclose(out); else fflush(out);
    }
    pthread_mutex_unlock(&lock);
}

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

#define FN(cls, name) JNIEXPORT JNICALL Java_##cls##_##name
#define ENGINE com_sylarix_engine_Engine
#define APP com_sylarix_township_cyledor_CyleDorApplication
#define QSDK com_sylarix_township_QuickSDKManager
#define MISC com_sylarix_township_lib_Misc
#define WEB com_sylarix_engine_WebViewPopup
#define AD com_sylarix_lib_SylarixVideoAd
#define BRIDGE com_sylarix_township_cyledor_CkBridge
#define X(a, b) FN(a, b)

/* com.sylarix.engine.Engine */
void X(ENGINE, nativeOnApplicationCreated)(JNIEnv *e, jclass c) { record(e, "nativeOnApplicationCreated", ""); }
void X(ENGINE, nativeOnApplicationStartMode)(JNIEnv *e, jclass c, jint m) { record(e, "nativeOnApplicationStartMode", "i", m); }
void X(ENGINE, nativeOnUrlActivate)(JNIEnv *e, jclass c, jstring u) { record(e, "nativeOnUrlActivate", "s", u); }

/* com.sylarix.township.AnyChannel */
jstring FN(com_sylarix_township_AnyChannel, nativeGetChannelId)(JNIEnv *e, jclass c) { return str(e, "000000"); }

/* com.sylarix.township.cyledor.CyleDorApplication and CkBridge */
void X(APP, nativeOnIsFirstStart)(JNIEnv *e, jclass c, jboolean b) { record(e, "nativeOnIsFirstStart", "z", b); }
void X(BRIDGE, nativeSetUserId)(JNIEnv *e, jclass c, jstring id, jstring d) { record(e, "nativeSetUserId", "ss", id, d); }
void X(BRIDGE, nativePayResult)(JNIEnv *e, jclass c, jstring o, jstring s) { record(e, "nativePayResult", "ss", o, s); }

/* com.sylarix.township.QuickSDKManager */
void X(QSDK, nativeCheckOrder)(JNIEnv *e, jclass c) { record(e, "nativeCheckOrder", ""); }
void X(QSDK, nativeCheckCurrentSuccessOrder)(JNIEnv *e, jclass c, jstring o) { record(e, "nativeCheckCurrentSuccessOrder", "s", o); }
void X(QSDK, nativeOnQuickSDKActionResult)(JNIEnv *e, jclass c, jint a) { record(e, "nativeOnQuickSDKActionResult", "i", a); }
void X(QSDK, nativeSetUserInfo)(JNIEnv *e, jclass c, jstring u, jstring ch) { record(e, "nativeSetUserInfo", "ss", u, ch); }
void X(QSDK, nativeSetRealNameInfo)(JNIEnv *e, jclass c, jint age, jboolean r, jint rc) { record(e, "nativeSetRealNameInfo", "izi", age, r, rc); }
void X(QSDK, nativeOnAppVersion)(JNIEnv *e, jclass c, jstring v) { record(e, "nativeOnAppVersion", "s", v); }
void X(QSDK, nativeSetCoCosIsTourist)(JNIEnv *e, jclass c, jstring ch, jstring u, jboolean b, jboolean l) { record(e, "nativeSetCoCosIsTourist", "sszz", ch, u, b, l); }
void X(QSDK, nativeisCocosLoginPay)(JNIEnv *e, jclass c, jstring u, jstring l, jstring o, jstring gi, jstring gn, jstring num, jstring p, jboolean t) {
    record(e, "nativeisCocosLoginPay", "sssssssz", u, l, o, gi, gn, num, p, t);
}
void X(QSDK, nativeisShowPrivacyAgreementResult)(JNIEnv *e, jclass c, jstring r) { record(e, "nativeisShowPrivacyAgreementResult", "s", r); }

/* com.sylarix.township.lib.Misc */
jboolean X(MISC, nativeIsChineseJurisdiction)(JNIEnv *e, jclass c) { return JNI_TRUE; }
jstring X(MISC, nativeGameLanguage)(JNIEnv *e, jclass c) { return str(e, "zh"); }
jstring X(MISC, nativeCityId)(JNIEnv *e, jclass c) { return str(e, ""); }
jboolean X(MISC, nativeIsSaving)(JNIEnv *e, jclass c) { return JNI_FALSE; }
jstring X(MISC, nativeDeviceId)(JNIEnv *e, jclass c) { return str(e, ""); }
jstring X(MISC, nativePublicIp)(JNIEnv *e, jclass c) { return str(e, "127.0.0.1"); }
jstring X(MISC, nativeCountryTagByIp)(JNIEnv *e, jclass c) { return str(e, "CN"); }
jstring X(MISC, nativeGetRenderer)(JNIEnv *e, jclass c) { return str(e, "stand-in"); }
jstring X(MISC, nativeCleanEmoji)(JNIEnv *e, jclass c, jstring s) { return s; }
/* The folder of each path id (Misc.PATH_ID_*), made when asked; "" for another id or with no ENGINE_STUB_DIR. */
jstring X(MISC, nativeGetPath)(JNIEnv *e, jclass c, jint id) {
    static const char *names[] = {"saves", "caches", "downloads", "logs", "reports"};
    const char *root = getenv("ENGINE_STUB_DIR");
    char path[4096];
    if (!root || id < 0 || id > 4) return str(e, "");
    mkdir(root, 0755);
    snprintf(path, sizeof path, "%s/%s", root, names[id]);
    mkdir(path, 0755);
    return str(e, path);
}
jboolean X(MISC, nativeIsRunningUnderTeamcity)(JNIEnv *e, jclass c) { return JNI_FALSE; }
jstring X(MISC, nativeBuildAbi)(JNIEnv *e, jclass c) {
    struct utsname u;
    uname(&u);
    return str(e, strcmp(u.machine, "aarch64") == 0 ? "arm64-v8a" : u.machine);
}
jstring X(MISC, nativeBuildDate)(JNIEnv *e, jclass c) { return str(e, __DATE__); }
jstring X(MISC, nativeBuildTime)(JNIEnv *e, jclass c) { return str(e, __TIME__); }

/* com.sylarix.engine.WebViewPopup */
void X(WEB, onPageLoadStarted)(JNIEnv *e, jclass c, jlong id, jstring u) { record(e, "onPageLoadStarted", "js", id, u); }
void X(WEB, onPageLoadFinished)(JNIEnv *e, jclass c, jlong id, jstring u) { record(e, "onPageLoadFinished", "js", id, u); }
void X(WEB, onError)(JNIEnv *e, jclass c, jlong id, jstring d) { record(e, "onError", "js", id, d); }
void X(WEB, onShowWebPage)(JNIEnv *e, jclass c, jlong id) { record(e, "onShowWebPage", "j", id); }
void X(WEB, onCloseWebPage)(JNIEnv *e, jclass c, jlong id) { record(e, "onCloseWebPage", "j", id); }
void X(WEB, onScriptMessage)(JNIEnv *e, jclass c, jlong id, jstring m) { record(e, "onScriptMessage", "js", id, m); }
void X(WEB, onEvaluateScriptResult)(JNIEnv *e, jclass c, jlong id, jlong cb, jstring r) { record(e, "onEvaluateScriptResult", "jjs", id, cb, r); }

/* com.sylarix.lib.SylarixVideoAd */
void X(AD, nativeOnVideoAdCrashByCode)(JNIEnv *e, jclass c) { record(e, "nativeOnVideoAdCrashByCode", ""); }
void X(AD, nativeOnInitService)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeOnInitService", "s", n); }
void X(AD, nativeCheckDelayedOnVideoAdWatch)(JNIEnv *e, jclass c) { record(e, "nativeCheckDelayedOnVideoAdWatch", ""); }
void X(AD, nativeOnVideoAdFinishPlay)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeOnVideoAdFinishPlay", "s", n); }
void X(AD, nativeOnVideoAdCancelled)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeOnVideoAdCancelled", "s", n); }
void X(AD, nativeOnVideoAdReward)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeOnVideoAdReward", "s", n); }
void X(AD, nativeOnVideoAdRewardUi)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeOnVideoAdRewardUi", "s", n); }
void X(AD, nativeonVideoAdLoadFail)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeonVideoAdLoadFail", "s", n); }
void X(AD, nativeOnVideoAdFailed)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeOnVideoAdFailed", "s", n); }
void X(AD, nativeOnVideoAdClicked)(JNIEnv *e, jclass c, jstring n) { record(e, "nativeOnVideoAdClicked", "s", n); }
jboolean X(AD, nativeShouldInitializeServiceOnStart)(JNIEnv *e, jclass c, jstring n) { return JNI_TRUE; }
void X(AD, nativeHideOverlay)(JNIEnv *e, jclass c) { record(e, "nativeHideOverlay", ""); }

/* com.sylarix.engine.Tracy: its own library (TracyClientAndroid) stays absent, so Tracy hands out
 * dummy zones and never calls these; they are here so that every native of the tree is defined. */
jlong FN(com_sylarix_engine_Tracy, nativeZoneBegin)(JNIEnv *e, jclass c, jint l, jstring s, jstring f) { return 0; }
void FN(com_sylarix_engine_Tracy, nativeZoneEnd)(JNIEnv *e, jclass c, jlong id) { }
jlong FN(com_sylarix_engine_Tracy, nativeZoneNamedBegin)(JNIEnv *e, jclass c, jint l, jstring s, jstring f, jstring n) { return 0; }
