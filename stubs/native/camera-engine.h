/*
 * Part of the stand-ins (stubs/): what the viewer's native stand-ins (camera-monitor.c, camera-playback.c,
 * camera-ptz.c, camera-voice.c) share to hand a native method to their Java side. The file that includes it
 * defines SELF (the type of its Java class) and ENGINE (its Java stand-in, found with FindClass inside the call)
 * first.
 */
#include <jni.h>

static jclass engine(JNIEnv *env) { return (*env)->FindClass(env, ENGINE); }

/* Calls the engine's static method of the same name with this object first. */
#define CALL(Type, name, sig, ...) \
	jclass cls = engine(env); \
	return (*env)->CallStatic##Type##Method(env, cls, (*env)->GetStaticMethodID(env, cls, name, "(" SELF sig), self, ##__VA_ARGS__)
#define CALL_VOID(name, sig, ...) \
	jclass cls = engine(env); \
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, name, "(" SELF sig), self, ##__VA_ARGS__)

static inline jobject field(JNIEnv *env, jobject self, const char *name, const char *type) {
	return (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, type));
}

/* Keeps the camera in mCamera, which getCamera reads back. */
static inline void keep_camera(JNIEnv *env, jobject self, jobject camera) {
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mCamera", "Lcom/fenvanix/jallatec/Camera;");
	(*env)->SetObjectField(env, self, id, camera);
}
