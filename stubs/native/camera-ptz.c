/*
 * A stand-in for the native pan/tilt/zoom device channel (libcamera-ptz), which is not rebuilt.
 * It gives com.fenvanix.jallatec.CameraPtz its native methods so the class loads and runs: nothing
 * connects and no command reaches a camera. Every method does nothing; getStatusCode returns 0.
 */
#include <jni.h>

#define PTZ(name) Java_com_fenvanix_jallatec_CameraPtz_##name

JNIEXPORT void JNICALL PTZ(initialize)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(terminate)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL PTZ(setCamera)(JNIEnv *env, jobject self, jobject camera) {}
JNIEXPORT jint JNICALL PTZ(getStatusCode)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT void JNICALL PTZ(moveLeft)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(moveRight)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(moveUp)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(moveDown)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(moveStop)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(moveSpeed)(JNIEnv *env, jobject self, jint xSpeed, jint ySpeed) {}
JNIEXPORT void JNICALL PTZ(moveSpeedStop)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL PTZ(zoomIn)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(zoomOut)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(zoomStop)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL PTZ(digitalPTZ)(JNIEnv *env, jobject self, jint left, jint top, jint right, jint bottom) {}
JNIEXPORT void JNICALL PTZ(videoCropping)(JNIEnv *env, jobject self, jint left, jint top, jint right, jint bottom) {}

JNIEXPORT void JNICALL PTZ(flip)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PTZ(flipPicture)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL PTZ(tour)(JNIEnv *env, jobject self, jint dwellSec) {}
JNIEXPORT void JNICALL PTZ(presetGoto)(JNIEnv *env, jobject self, jint preset) {}
