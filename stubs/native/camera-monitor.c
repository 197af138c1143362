/*
 * A stand-in for the native live-video decoder and streaming engine (libcamera-monitor), which is
 * not rebuilt. It gives com.fenvanix.jallatec.CameraMonitor its native methods so the class loads
 * and runs: nothing connects, no frame or audio sample is decoded, and no monitor* callback is ever
 * made. initialize/terminate/stop/pause/resume and the setters do nothing; start, isRunning and
 * isPaused return false, getStatusCode and getPort 0, and getHostName an empty string.
 */
#include <jni.h>

#define CM(name) Java_com_fenvanix_jallatec_CameraMonitor_##name

JNIEXPORT void JNICALL CM(initialize)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CM(terminate)(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL CM(isRunning)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(start)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL CM(stop)(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL CM(isPaused)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL CM(pause)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CM(resume)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL CM(setCamera)(JNIEnv *env, jobject self, jobject camera) {}

JNIEXPORT void JNICALL CM(setAudioInfo)(JNIEnv *env, jobject self, jint timeScale, jint channelNumber,
		jint sampleRate) {}
JNIEXPORT void JNICALL CM(setEnableAudio)(JNIEnv *env, jobject self, jboolean enable) {}

JNIEXPORT jint JNICALL CM(getStatusCode)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jstring JNICALL CM(getHostName)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL CM(getPort)(JNIEnv *env, jobject self) { return 0; }
