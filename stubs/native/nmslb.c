/* Stand-in for the native library libnmslb.so: supplies O_O.callCFun_switch, which records the
 * last code it was given, prints it (to stderr, which the test runner leaves alone) and returns it. */
#include <jni.h>
#include <stdio.h>

static jint last_code = -1;

JNIEXPORT jint JNICALL Java_com_jh_my_show_ad_O_1O_callCFun_1switch(JNIEnv *env, jclass cls, jint code) {
    last_code = code;
    fprintf(stderr, "nmslb: callCFun_switch(%d)\n", (int) last_code);
    fflush(stderr);
    return last_code;
}
