/*
 * Stand-in for the native GL effect renderer, which is not part of this project: it opens
 * sessions and takes the effects' texture pixels as the renderer would, and keeps nothing.
 * A call with an unknown session, or with fewer pixels than its size says, throws
 * IllegalArgumentException, as an upload of those pixels would fail.
 */
#include <jni.h>

static jint sessions = 0;

static void fail(JNIEnv *env, const char *message)
{
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, message);
}

/* Reads the pixels of a texture of count pixels, as an upload does. */
static void take(JNIEnv *env, jint session, jintArray pixels, jlong count)
{
    if (session < 1 || session > sessions) {
        fail(env, "no such session");
        return;
    }
    if (pixels == NULL || count <= 0 || (*env)->GetArrayLength(env, pixels) < count) {
        fail(env, "fewer pixels than the texture holds");
        return;
    }
    jint *data = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (data != NULL)
        (*env)->ReleaseIntArrayElements(env, pixels, data, JNI_ABORT);
}

JNIEXPORT jint JNICALL
Java_com_prinedex_ncam_Effect_createSessionNative(JNIEnv *env, jclass cls, jint effectType)
{
    return ++sessions;
}

JNIEXPORT void JNICALL
Java_com_prinedex_ncam_PatternHatchingEffect_createPatternTextureNative(JNIEnv *env, jclass cls,
        jint session, jint w, jint h, jint numTextures, jint numGroups, jint group,
        jintArray pixels, jint numPatterns)
{
    if (group < 0 || group >= numGroups)
        fail(env, "no such texture group");
    else
        take(env, session, pixels, (jlong) w * h * numTextures);
}

JNIEXPORT void JNICALL
Java_com_prinedex_ncam_PatternHatchingEffect_createPatternTextureBigNative(JNIEnv *env, jclass cls,
        jint session, jint w, jint h, jint numGroups, jint group, jintArray pixels, jint numTextures)
{
    /* the big texture stacks five layers of h rows */
    if (group < 0 || group >= numGroups)
        fail(env, "no such texture group");
    else
        take(env, session, pixels, (jlong) w * h * 5);
}

JNIEXPORT void JNICALL
Java_com_prinedex_ncam_PencilSketchEffect_createPencilTextureNative(JNIEnv *env, jclass cls,
        jint session, jint w, jint h, jintArray pixels)
{
    take(env, session, pixels, (jlong) w * h);
}

JNIEXPORT void JNICALL
Java_com_prinedex_ncam_RainbowEffect_createSpectrumNative(JNIEnv *env, jclass cls,
        jint session, jint w, jint h, jintArray pixels)
{
    take(env, session, pixels, (jlong) w * h);
}

JNIEXPORT void JNICALL
Java_com_prinedex_ncam_RetroEffect_createRetroNative(JNIEnv *env, jclass cls,
        jint session, jintArray pixels, jint w, jint h)
{
    take(env, session, pixels, (jlong) w * h);
}
