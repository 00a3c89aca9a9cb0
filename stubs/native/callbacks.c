/* Stand-in for the engine's native half (libjs.so): each native callback of the Java side prints
 * one line, "Class.method arg ...", through Java's System.out. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *line = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(line, n + 1, fmt, ap);
    va_end(ap);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    free(line);
}

/* Prints a line with up to three Java strings after the prefix. */
static void sayStrings(JNIEnv *env, const char *prefix, jstring a, jstring b, jstring c)
{
    jstring s[3] = {a, b, c};
    const char *t[3] = {"", "", ""};
    for (int i = 0; i < 3; i++) {
        if (s[i] != NULL) t[i] = (*env)->GetStringUTFChars(env, s[i], NULL);
    }
    say(env, "%s%s%s%s%s%s%s", prefix, a ? " " : "", t[0], b ? " " : "", t[1], c ? " " : "", t[2]);
    for (int i = 0; i < 3; i++) {
        if (s[i] != NULL) (*env)->ReleaseStringUTFChars(env, s[i], t[i]);
    }
}

#define BOOL(b) ((b) ? "true" : "false")

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_FWMisc_onRequestTextCallback(JNIEnv *env, jclass c, jstring text)
{ sayStrings(env, "FWMisc.onRequestTextCallback", text, NULL, NULL); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_FWMisc_onBrowserCallback(JNIEnv *env, jclass c, jstring url)
{ sayStrings(env, "FWMisc.onBrowserCallback", url, NULL, NULL); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_FWMisc_onIDFACallback(JNIEnv *env, jclass c, jstring text, jboolean isEnabled)
{
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    say(env, "FWMisc.onIDFACallback %s %s", t, BOOL(isEnabled));
    (*env)->ReleaseStringUTFChars(env, text, t);
}

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_FWMovie_onFinishCallback(JNIEnv *env, jclass c)
{ say(env, "FWMovie.onFinishCallback"); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_FWMovie_onTouchCallback(JNIEnv *env, jclass c)
{ say(env, "FWMovie.onTouchCallback"); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_FWPurchaseGooglePlay_onPuchaseCallback(JNIEnv *env, jclass c, jint type, jstring receipt)
{
    const char *t = (*env)->GetStringUTFChars(env, receipt, NULL);
    say(env, "FWPurchaseGooglePlay.onPuchaseCallback %d %s", type, t);
    (*env)->ReleaseStringUTFChars(env, receipt, t);
}

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_LocationService_onStartServiceCallback(JNIEnv *env, jclass c, jint status)
{ say(env, "LocationService.onStartServiceCallback %d", status); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_LocationService_onSettingCallback(JNIEnv *env, jclass c, jboolean enable)
{ say(env, "LocationService.onSettingCallback %s", BOOL(enable)); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_LocationService_onUpdateLocationCallback(JNIEnv *env, jclass c, jdouble latitude, jdouble longitude)
{ say(env, "LocationService.onUpdateLocationCallback %.6f %.6f", latitude, longitude); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_PermanentStorage_onRequestAvailableCallback(JNIEnv *env, jclass c, jboolean isAvailable)
{ say(env, "PermanentStorage.onRequestAvailableCallback %s", BOOL(isAvailable)); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_PermanentStorage_onSettingCallback(JNIEnv *env, jclass c, jboolean isAvailable)
{ say(env, "PermanentStorage.onSettingCallback %s", BOOL(isAvailable)); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_PermitConfirmation_onCompletePermitConfirmationCallback(JNIEnv *env, jclass c, jint resultCode, jint result)
{ say(env, "PermitConfirmation.onCompletePermitConfirmationCallback %d %d", resultCode, result); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_TapjoyIntegration_onCallback(JNIEnv *env, jclass c, jstring name, jstring key, jstring value)
{ sayStrings(env, "TapjoyIntegration.onCallback", name, key, value); }

JNIEXPORT void JNICALL Java_jp_co_pelvimex_webview_FwWebViewClient_onCustomUrlSchemaCallback(JNIEnv *env, jclass c, jstring url)
{ sayStrings(env, "FwWebViewClient.onCustomUrlSchemaCallback", url, NULL, NULL); }
