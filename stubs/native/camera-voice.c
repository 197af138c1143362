/*
 * A stand-in for the native talk-back voice channel (libcamera-voice), which is not rebuilt.
 * It gives com.fenvanix.jallatec.CameraVoice its native methods and hands each to the Java stand-in
 * standin.CameraVoiceEngine (stubs/java), found with FindClass inside the call: setCamera keeps the
 * camera, start opens the talk-back connection to it, sendSamples delivers the samples while it runs,
 * stop closes it.
 */
#define CV(name) Java_com_fenvanix_jallatec_CameraVoice_##name
#define SELF "Lcom/fenvanix/jallatec/CameraVoice;"
#define ENGINE "standin/CameraVoiceEngine"
#include "camera-engine.h"

JNIEXPORT void JNICALL CV(initialize)(JNIEnv *env, jobject self) { CALL_VOID("initialize", ")V"); }
JNIEXPORT void JNICALL CV(terminate)(JNIEnv *env, jobject self) { CALL_VOID("terminate", ")V"); }

JNIEXPORT void JNICALL CV(setCamera)(JNIEnv *env, jobject self, jobject camera) {
	CALL_VOID("setCamera", "Lcom/fenvanix/jallatec/Camera;)V", camera);
}
JNIEXPORT jint JNICALL CV(getStatusCode)(JNIEnv *env, jobject self) { CALL(Int, "getStatusCode", ")I"); }

JNIEXPORT jboolean JNICALL CV(start)(JNIEnv *env, jobject self) { CALL(Boolean, "start", ")Z"); }
JNIEXPORT jboolean JNICALL CV(isRunning)(JNIEnv *env, jobject self) { CALL(Boolean, "isRunning", ")Z"); }
JNIEXPORT void JNICALL CV(stop)(JNIEnv *env, jobject self) { CALL_VOID("stop", ")V"); }

JNIEXPORT jboolean JNICALL CV(sendSamples)(JNIEnv *env, jobject self, jshortArray samples, jint size) {
	CALL(Boolean, "sendSamples", "[SI)Z", samples, size);
}
