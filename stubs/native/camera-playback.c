/*
 * A stand-in for the native recorded-video playback engine (libcamera-playback), which is not
 * rebuilt. It gives com.fenvanix.jallatec.CameraPlayback its native methods so the class loads and
 * runs: nothing connects, no file is read or saved, and no playback* callback is ever made.
 * setCamera keeps the camera in the mCamera field (read back by getCamera), as the engine does;
 * initialize/terminate/stop/pause/resume do nothing; start, start3516, isRunning and
 * isPaused return false, and getStatusCode 0.
 */
#include <jni.h>

#define CP(name) Java_com_fenvanix_jallatec_CameraPlayback_##name

JNIEXPORT void JNICALL CP(initialize)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CP(terminate)(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL CP(isRunning)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CP(start)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CP(start3516)(JNIEnv *env, jobject self, jint channel, jint fileNumber,
		jint startTime) { return JNI_FALSE; }
JNIEXPORT void JNICALL CP(stop)(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL CP(isPaused)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL CP(pause)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CP(resume)(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL CP(setCamera)(JNIEnv *env, jobject self, jobject camera, jstring filePath,
		jstring fileName, jint timeScale) {
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mCamera",
			"Lcom/fenvanix/jallatec/Camera;");
	(*env)->SetObjectField(env, self, field, camera);
}

JNIEXPORT jint JNICALL CP(getStatusCode)(JNIEnv *env, jobject self) { return 0; }
