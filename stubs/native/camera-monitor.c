/*
 * A stand-in for the native live-video decoder and streaming engine (libcamera-monitor), which is
 * not rebuilt. It gives com.fenvanix.jallatec.CameraMonitor its native methods: setCamera keeps the
 * camera in mCamera (read back by getCamera), and every other method is handed to the Java stand-in
 * standin.CameraMonitorEngine (stubs/java), found with FindClass inside the call. That class connects
 * to the camera's stream port on a thread of its own and makes the monitor* callbacks: started,
 * connected, plain frames into mVideoFrame with the camera's clock in mStreamTime, the camera's sound,
 * closed on stop, an error when the camera cannot be reached.
 */
#define CM(name) Java_com_fenvanix_jallatec_CameraMonitor_##name
#define SELF "Lcom/fenvanix/jallatec/CameraMonitor;"
#define ENGINE "standin/CameraMonitorEngine"
#include "camera-engine.h"

#define FRAME_INFO "Lcom/fenvanix/jallatec/FrameInfo;"
#define VIDEO_FRAME "Lcom/fenvanix/jallatec/VideoFrame;"
#define STREAM_TIME "Lcom/fenvanix/jallatec/StreamTime;"

JNIEXPORT void JNICALL CM(initialize)(JNIEnv *env, jobject self) { CALL_VOID("initialize", ")V"); }
JNIEXPORT void JNICALL CM(terminate)(JNIEnv *env, jobject self) { CALL_VOID("terminate", ")V"); }

JNIEXPORT jboolean JNICALL CM(isRunning)(JNIEnv *env, jobject self) { CALL(Boolean, "isRunning", ")Z"); }
JNIEXPORT jboolean JNICALL CM(start)(JNIEnv *env, jobject self) {
	CALL(Boolean, "start", FRAME_INFO VIDEO_FRAME STREAM_TIME ")Z", field(env, self, "mFrameInfo", FRAME_INFO),
			field(env, self, "mVideoFrame", VIDEO_FRAME), field(env, self, "mStreamTime", STREAM_TIME));
}
JNIEXPORT void JNICALL CM(stop)(JNIEnv *env, jobject self) { CALL_VOID("stop", ")V"); }

JNIEXPORT jboolean JNICALL CM(isPaused)(JNIEnv *env, jobject self) { CALL(Boolean, "isPaused", ")Z"); }
JNIEXPORT void JNICALL CM(pause)(JNIEnv *env, jobject self) { CALL_VOID("pause", ")V"); }
JNIEXPORT void JNICALL CM(resume)(JNIEnv *env, jobject self) { CALL_VOID("resume", ")V"); }

JNIEXPORT void JNICALL CM(setCamera)(JNIEnv *env, jobject self, jobject camera) { keep_camera(env, self, camera); }

/* The plain sound needs no decoding format: the sizes are taken and not used. */
JNIEXPORT void JNICALL CM(setAudioInfo)(JNIEnv *env, jobject self, jint audioSize, jint blockCount,
		jint blockSize) {}
JNIEXPORT void JNICALL CM(setEnableAudio)(JNIEnv *env, jobject self, jboolean enable) {
	CALL_VOID("setEnableAudio", "Z)V", enable);
}

JNIEXPORT jint JNICALL CM(getStatusCode)(JNIEnv *env, jobject self) { CALL(Int, "getStatusCode", ")I"); }
JNIEXPORT jstring JNICALL CM(getHostName)(JNIEnv *env, jobject self) { CALL(Object, "getHostName", ")Ljava/lang/String;"); }
JNIEXPORT jint JNICALL CM(getPort)(JNIEnv *env, jobject self) { CALL(Int, "getPort", ")I"); }
