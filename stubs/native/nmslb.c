/* Stand-in for the native library libnmslb.so: supplies O_O.callCFun_switch, which records the
 * last code it was given in the system property "nmslb.switch", prints it (to stderr, which the
 * test runner leaves alone) and returns it. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_jh_my_show_ad_O_1O_callCFun_1switch(JNIEnv *env, jclass cls, jint code) {
    char text[16];
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    snprintf(text, sizeof text, "%d", (int) code);
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, "nmslb.switch"),
            (*env)->NewStringUTF(env, text));
    fprintf(stderr, "nmslb: callCFun_switch(%d)\n", (int) code);
    fflush(stderr);
    return code;
}
