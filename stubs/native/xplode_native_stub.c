/*
 * Stand-in for the native (C/C++) engine side of com.quaderia.sdk.XplodeNativeListener, written
 * for this project from the Java declarations. Not a real engine: each of the six native methods
 * prints what it receives, one line per call; promotionPresent answers true, so presentations go on.
 *
 * Lines go to stdout, or, when the Java system property "xplode.native.stub.log" is set when the
 * library is loaded, are appended to that file (a test reads them there).
 *
 * Build (the test setup does it):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libxplodenativestub.so stubs/native/xplode_native_stub.c
 * Load it from Java with System.load(path) before XplodeNativeListener.registerNativeListener().
 */
#include <jni.h>
#include <stdio.h>

static FILE *out;

static FILE *stream(void) {
    return out != NULL ? out : stdout;
}

/* Prints "[native] name(breakpoint<suffix>" and flushes, so lines keep their order with Java's. */
static void print_call(JNIEnv *env, const char *name, jstring breakpoint, const char *suffix) {
    const char *bp = breakpoint != NULL ? (*env)->GetStringUTFChars(env, breakpoint, NULL) : NULL;
    fprintf(stream(), "[native] %s(%s%s\n", name, bp != NULL ? bp : "null", suffix);
    fflush(stream());
    if (bp != NULL) {
        (*env)->ReleaseStringUTFChars(env, breakpoint, bp);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "xplode.native.stub.log"));
    if (path != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        out = fopen(p, "a");
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_sdkInitialized(
        JNIEnv *env, jclass cls, jboolean canShowPromotions) {
    (void) env;
    (void) cls;
    fprintf(stream(), "[native] sdkInitialized(%s)\n", canShowPromotions ? "true" : "false");
    fflush(stream());
}

JNIEXPORT jboolean JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionPresent(
        JNIEnv *env, jclass cls, jstring breakpoint) {
    (void) cls;
    print_call(env, "promotionPresent", breakpoint, ") -> true");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionFailed(
        JNIEnv *env, jclass cls, jstring breakpoint) {
    (void) cls;
    print_call(env, "promotionFailed", breakpoint, ")");
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionCancelled(
        JNIEnv *env, jclass cls, jstring breakpoint) {
    (void) cls;
    print_call(env, "promotionCancelled", breakpoint, ")");
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionClosed(
        JNIEnv *env, jclass cls, jstring breakpoint) {
    (void) cls;
    print_call(env, "promotionClosed", breakpoint, ")");
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionNativeEvent(
        JNIEnv *env, jclass cls, jstring breakpoint, jint ordinal) {
    char suffix[32];
    (void) cls;
    snprintf(suffix, sizeof suffix, ", %d)", (int) ordinal);
    print_call(env, "promotionNativeEvent", breakpoint, suffix);
}
