/*
 * A stand-in for the native recorded-video playback engine (libcamera-playback), which is not
 * rebuilt. It gives com.fenvanix.jallatec.CameraPlayback its native methods: setCamera keeps the
 * camera in mCamera (read back by getCamera) and hands the clip's file name, the save folder and the
 * mode (1 play, 2 save) to the Java stand-in standin.CameraPlaybackEngine (stubs/java), found with
 * FindClass inside the call; every other method is handed to it too. That class plays the clip from
 * the camera (frames into mVideoFrame, its time in mStreamTime) or saves it, with the playback*
 * callbacks, on a thread of its own.
 */
#define CP(name) Java_com_fenvanix_jallatec_CameraPlayback_##name
#define SELF "Lcom/fenvanix/jallatec/CameraPlayback;"
#define ENGINE "standin/CameraPlaybackEngine"
#include "camera-engine.h"

#define FRAME_INFO "Lcom/fenvanix/jallatec/FrameInfo;"
#define VIDEO_FRAME "Lcom/fenvanix/jallatec/VideoFrame;"
#define STREAM_TIME "Lcom/fenvanix/jallatec/StreamTime;"

JNIEXPORT void JNICALL CP(initialize)(JNIEnv *env, jobject self) { CALL_VOID("initialize", ")V"); }
JNIEXPORT void JNICALL CP(terminate)(JNIEnv *env, jobject self) { CALL_VOID("terminate", ")V"); }

JNIEXPORT jboolean JNICALL CP(isRunning)(JNIEnv *env, jobject self) { CALL(Boolean, "isRunning", ")Z"); }
JNIEXPORT jboolean JNICALL CP(start)(JNIEnv *env, jobject self) {
	CALL(Boolean, "start", FRAME_INFO VIDEO_FRAME STREAM_TIME ")Z", field(env, self, "mFrameInfo", FRAME_INFO),
			field(env, self, "mVideoFrame", VIDEO_FRAME), field(env, self, "mStreamTime", STREAM_TIME));
}
/* The plain clip's sound needs no decoding format: the audio frame size and blocks are not used. */
JNIEXPORT jboolean JNICALL CP(start3516)(JNIEnv *env, jobject self, jint audioFrameSize, jint audioBlockSize,
		jint audioBlockCount) {
	return CP(start)(env, self);
}
JNIEXPORT void JNICALL CP(stop)(JNIEnv *env, jobject self) { CALL_VOID("stop", ")V"); }

JNIEXPORT jboolean JNICALL CP(isPaused)(JNIEnv *env, jobject self) { CALL(Boolean, "isPaused", ")Z"); }
JNIEXPORT void JNICALL CP(pause)(JNIEnv *env, jobject self) { CALL_VOID("pause", ")V"); }
JNIEXPORT void JNICALL CP(resume)(JNIEnv *env, jobject self) { CALL_VOID("resume", ")V"); }

JNIEXPORT void JNICALL CP(setCamera)(JNIEnv *env, jobject self, jobject camera, jstring fileName,
		jstring downloadPath, jint mode) {
	keep_camera(env, self, camera);
	CALL_VOID("setCamera", "Ljava/lang/String;Ljava/lang/String;I)V", fileName, downloadPath, mode);
}

JNIEXPORT jint JNICALL CP(getStatusCode)(JNIEnv *env, jobject self) { CALL(Int, "getStatusCode", ")I"); }
