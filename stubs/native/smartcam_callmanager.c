/*
 * A stand-in for the native XMPP/Jingle call engine (libsmartcam_callmanager), which is not rebuilt.
 * It gives com.ixbelix.smartcam.CallManager and MediaConnection their native methods so the classes
 * load and run: nothing connects, no call is placed, no packet is sent, and no cb* callback is
 * ever made. Every method returns a neutral value (false, 0, an empty string or an empty array).
 */
#include <jni.h>

#define CM(name) Java_com_ixbelix_smartcam_CallManager_##name
#define MC(name) Java_com_ixbelix_smartcam_MediaConnection_##name

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT void JNICALL CM(nAddRtspHeader)(JNIEnv *env, jobject self, jstring name, jstring value) {}
JNIEXPORT void JNICALL CM(nClearRtspHeader)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CM(nSetRtspUri)(JNIEnv *env, jobject self, jstring uri) {}

JNIEXPORT jboolean JNICALL CM(nSetConfiguration)(JNIEnv *env, jobject self, jstring server, jint tlsOption,
		jstring elbAddress, jint internalUpnpMappingPort, jint externalUpnpMappingPort, jint forcedLocalNatType,
		jboolean logging, jstring logFilePath, jint logLevel) { return JNI_FALSE; }

JNIEXPORT jboolean JNICALL CM(nStart)(JNIEnv *env, jobject self, jstring id, jstring password,
		jint refreshRosterInSecond) { return JNI_FALSE; }

JNIEXPORT void JNICALL CM(nSetStunServerAddresses)(JNIEnv *env, jobject self, jobjectArray addresses) {}
JNIEXPORT void JNICALL CM(nSetTurnCredential)(JNIEnv *env, jobject self, jstring realm, jstring username) {}
JNIEXPORT void JNICALL CM(nSetRtspCredential)(JNIEnv *env, jobject self, jstring username, jstring password) {}
JNIEXPORT jboolean JNICALL CM(nStop)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(nSendChat)(JNIEnv *env, jobject self, jstring toId, jstring message) { return JNI_FALSE; }

JNIEXPORT jobjectArray JNICALL CM(nGetRosters)(JNIEnv *env, jobject self) {
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jboolean JNICALL CM(nRefreshRosters)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(nAddBuddy)(JNIEnv *env, jobject self, jstring id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(nUpdateBuddy)(JNIEnv *env, jobject self, jstring id, jstring name) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(nRemoveBuddy)(JNIEnv *env, jobject self, jstring id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(nSetPriority)(JNIEnv *env, jobject self, jint priority) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(nApproveSubscriber)(JNIEnv *env, jobject self, jstring id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CM(nDenySubscriber)(JNIEnv *env, jobject self, jstring id) { return JNI_FALSE; }

/* An empty session id tells CallManager.initiateCall that no call was started. */
JNIEXPORT jstring JNICALL CM(nInitiateCall)(JNIEnv *env, jobject self, jstring id, jint mediaProfileId) { return empty(env); }
JNIEXPORT jstring JNICALL CM(nInitiateVoiceSession)(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL CM(nGetInitiator)(JNIEnv *env, jobject self, jstring id) { return empty(env); }
JNIEXPORT jint JNICALL CM(nGetMediaProfileId)(JNIEnv *env, jobject self, jstring id) { return 0; }
JNIEXPORT jboolean JNICALL CM(nHangup)(JNIEnv *env, jobject self, jstring id) { return JNI_FALSE; }

JNIEXPORT void JNICALL CM(nAddMediaProfile)(JNIEnv *env, jobject self, jint profileId, jint aid, jstring aname,
		jint aclock, jint apriority, jint abitrate, jint achannels, jint vid, jstring vname, jint vclock,
		jint vpriority, jint vwidth, jint vheight, jint vframerate) {}
JNIEXPORT void JNICALL CM(nRemoveMediaProfile)(JNIEnv *env, jobject self, jint profileId) {}

JNIEXPORT jboolean JNICALL MC(nSendRtp)(JNIEnv *env, jobject self, jboolean audio, jint mediaDirection,
		jbyteArray data, jint len) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL MC(nSendRtcp)(JNIEnv *env, jobject self, jboolean audio, jint mediaDirection,
		jbyteArray data, jint len) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL MC(nSendRtcpForAudioBackChannel)(JNIEnv *env, jobject self, jboolean audio,
		jint mediaDirection, jbyteArray data, jint len) { return JNI_FALSE; }
