/*
 * Stand-in for the Cocos2d-x engine's native library (the engine is not rebuilt here): the native
 * callbacks of IronSrcAdsHelper hand the call to the script engine as a script that names the call
 * and its argument.
 */
#include <jni.h>

static void evalScript(JNIEnv *env, const char *script) {
    jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxJavascriptJavaBridge");
    jmethodID evalString = (*env)->GetStaticMethodID(env, bridge, "evalString", "(Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, bridge, evalString, (*env)->NewStringUTF(env, script));
}

JNIEXPORT void JNICALL
Java_com_norvolio_ads_ironsrc_IronSrcAdsHelper_onIronSrcVideoAdLoad(JNIEnv *env, jclass cls, jboolean val) {
    evalScript(env, val ? "IAdsIronSrc.onIronSrcVideoAdLoad(true);" : "IAdsIronSrc.onIronSrcVideoAdLoad(false);");
}

JNIEXPORT void JNICALL
Java_com_norvolio_ads_ironsrc_IronSrcAdsHelper_onIronSrcVideoAdClose(JNIEnv *env, jclass cls, jboolean val) {
    evalScript(env, val ? "IAdsIronSrc.onIronSrcVideoAdClose(true);" : "IAdsIronSrc.onIronSrcVideoAdClose(false);");
}
