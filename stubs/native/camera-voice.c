/*
 * A stand-in for the native talk-back voice channel (libcamera-voice), which is not rebuilt.
 * It gives com.fenvanix.jallatec.CameraVoice its native methods so the class loads and runs:
 * nothing connects and no sample is sent. initialize/terminate/setCamera/stop do nothing;
 * start, isRunning and sendSamples return false, and getStatusCode 0.
 */
#include <jni.h>

#define CV(name) Java_com_fenvanix_jallatec_CameraVoice_##name

JNIEXPORT void JNICALL CV(initialize)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CV(terminate)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL CV(setCamera)(JNIEnv *env, jobject self, jobject camera) {}
JNIEXPORT jint JNICALL CV(getStatusCode)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jboolean JNICALL CV(start)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CV(isRunning)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL CV(stop)(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL CV(sendSamples)(JNIEnv *env, jobject self, jshortArray samples, jint size) { return JNI_FALSE; }
