/*
 * A stand-in for the native pan/tilt/zoom device channel (libcamera-ptz), which is not rebuilt.
 * It gives com.fenvanix.jallatec.CameraPtz its native methods and hands each to the Java stand-in
 * standin.CameraPtzEngine (stubs/java), found with FindClass inside the call: setCamera keeps the
 * camera, each move, zoom, flip, tour, preset and crop is sent to the camera as a command with its
 * numbers, and getStatusCode tells how the last one went.
 */
#define PTZ(name) Java_com_fenvanix_jallatec_CameraPtz_##name
#define SELF "Lcom/fenvanix/jallatec/CameraPtz;"
#define ENGINE "standin/CameraPtzEngine"
#include "camera-engine.h"

/* Sends the command with its first count numbers. */
static void send(JNIEnv *env, jobject self, const char *command, jint a, jint b, jint c, jint d, jint count) {
	jclass cls = engine(env);
	jmethodID method = (*env)->GetStaticMethodID(env, cls, "send", "(" SELF "Ljava/lang/String;IIIII)V");
	(*env)->CallStaticVoidMethod(env, cls, method, self, (*env)->NewStringUTF(env, command), a, b, c, d, count);
}

JNIEXPORT void JNICALL PTZ(initialize)(JNIEnv *env, jobject self) { CALL_VOID("initialize", ")V"); }
JNIEXPORT void JNICALL PTZ(terminate)(JNIEnv *env, jobject self) { CALL_VOID("terminate", ")V"); }

JNIEXPORT void JNICALL PTZ(setCamera)(JNIEnv *env, jobject self, jobject camera) {
	CALL_VOID("setCamera", "Lcom/fenvanix/jallatec/Camera;)V", camera);
}
JNIEXPORT jint JNICALL PTZ(getStatusCode)(JNIEnv *env, jobject self) { CALL(Int, "getStatusCode", ")I"); }

JNIEXPORT void JNICALL PTZ(moveLeft)(JNIEnv *env, jobject self) { send(env, self, "moveLeft", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(moveRight)(JNIEnv *env, jobject self) { send(env, self, "moveRight", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(moveUp)(JNIEnv *env, jobject self) { send(env, self, "moveUp", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(moveDown)(JNIEnv *env, jobject self) { send(env, self, "moveDown", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(moveStop)(JNIEnv *env, jobject self) { send(env, self, "moveStop", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(moveSpeed)(JNIEnv *env, jobject self, jint xSpeed, jint ySpeed) {
	send(env, self, "moveSpeed", xSpeed, ySpeed, 0, 0, 2);
}
JNIEXPORT void JNICALL PTZ(moveSpeedStop)(JNIEnv *env, jobject self) { send(env, self, "moveSpeedStop", 0, 0, 0, 0, 0); }

JNIEXPORT void JNICALL PTZ(zoomIn)(JNIEnv *env, jobject self) { send(env, self, "zoomIn", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(zoomOut)(JNIEnv *env, jobject self) { send(env, self, "zoomOut", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(zoomStop)(JNIEnv *env, jobject self) { send(env, self, "zoomStop", 0, 0, 0, 0, 0); }

JNIEXPORT void JNICALL PTZ(digitalPTZ)(JNIEnv *env, jobject self, jint left, jint top, jint right, jint bottom) {
	send(env, self, "digitalPTZ", left, top, right, bottom, 4);
}
JNIEXPORT void JNICALL PTZ(videoCropping)(JNIEnv *env, jobject self, jint x, jint y, jint width, jint height) {
	send(env, self, "videoCropping", x, y, width, height, 4);
}

JNIEXPORT void JNICALL PTZ(flip)(JNIEnv *env, jobject self) { send(env, self, "flip", 0, 0, 0, 0, 0); }
JNIEXPORT void JNICALL PTZ(flipPicture)(JNIEnv *env, jobject self) { send(env, self, "flipPicture", 0, 0, 0, 0, 0); }

JNIEXPORT void JNICALL PTZ(tour)(JNIEnv *env, jobject self, jint dwellSec) { send(env, self, "tour", dwellSec, 0, 0, 0, 1); }
JNIEXPORT void JNICALL PTZ(presetGoto)(JNIEnv *env, jobject self, jint preset) { send(env, self, "presetGoto", preset, 0, 0, 0, 1); }
