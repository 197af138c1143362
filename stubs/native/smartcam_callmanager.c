/*
 * A stand-in for the native XMPP/Jingle call engine (libsmartcam_callmanager), which is not rebuilt.
 * Each native method of com.ixbelix.smartcam.CallManager and MediaConnection that the engine's work
 * needs is handed to the static method of the same name (without the "n") of the Java stand-in
 * com.ixbelix.smartcam.CallEngine (stubs/java), found with FindClass inside the native call so that the
 * class loader of the calling class finds it. CallEngine does the work and calls the cb* methods from
 * its own thread. The RTSP, STUN, TURN and priority settings are taken and kept nowhere.
 */
#include <jni.h>

#define CM(name) Java_com_ixbelix_smartcam_CallManager_##name
#define MC(name) Java_com_ixbelix_smartcam_MediaConnection_##name

#define ENGINE "com/ixbelix/smartcam/CallEngine"

#define FIND(name, signature) \
	jclass engine = (*env)->FindClass(env, ENGINE); \
	jmethodID m = engine == NULL ? NULL : (*env)->GetStaticMethodID(env, engine, name, signature)

#define FORWARD(type, fail, name, signature, ...) \
	FIND(name, signature); \
	return m == NULL ? fail : (*env)->CallStatic##type##Method(env, engine, m, ##__VA_ARGS__)

JNIEXPORT void JNICALL CM(nAddRtspHeader)(JNIEnv *env, jobject self, jstring name, jstring value) {}
JNIEXPORT void JNICALL CM(nClearRtspHeader)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CM(nSetRtspUri)(JNIEnv *env, jobject self, jstring uri) {}

JNIEXPORT jboolean JNICALL CM(nSetConfiguration)(JNIEnv *env, jobject self, jstring server, jint tlsOption,
		jstring elbAddress, jint internalUpnpMappingPort, jint externalUpnpMappingPort, jint forcedLocalNatType,
		jboolean logging, jstring logFilePath, jint logLevel) {
	FORWARD(Boolean, JNI_FALSE, "setConfiguration", "(Ljava/lang/String;)Z", server);
}

JNIEXPORT jboolean JNICALL CM(nStart)(JNIEnv *env, jobject self, jstring id, jstring password,
		jint refreshRosterInSecond) {
	FORWARD(Boolean, JNI_FALSE, "start", "(Ljava/lang/String;Ljava/lang/String;)Z", id, password);
}

JNIEXPORT void JNICALL CM(nSetStunServerAddresses)(JNIEnv *env, jobject self, jobjectArray addresses) {}
JNIEXPORT void JNICALL CM(nSetTurnCredential)(JNIEnv *env, jobject self, jstring realm, jstring username) {}
JNIEXPORT void JNICALL CM(nSetRtspCredential)(JNIEnv *env, jobject self, jstring username, jstring password) {}

JNIEXPORT jboolean JNICALL CM(nStop)(JNIEnv *env, jobject self) {
	FORWARD(Boolean, JNI_FALSE, "stop", "()Z");
}

JNIEXPORT jboolean JNICALL CM(nSendChat)(JNIEnv *env, jobject self, jstring toId, jstring message) {
	FORWARD(Boolean, JNI_FALSE, "sendChat", "(Ljava/lang/String;Ljava/lang/String;)Z", toId, message);
}

JNIEXPORT jobjectArray JNICALL CM(nGetRosters)(JNIEnv *env, jobject self) {
	FORWARD(Object, NULL, "getRosters", "()[Ljava/lang/String;");
}

JNIEXPORT jboolean JNICALL CM(nRefreshRosters)(JNIEnv *env, jobject self) {
	FORWARD(Boolean, JNI_FALSE, "refreshRosters", "()Z");
}

JNIEXPORT jboolean JNICALL CM(nAddBuddy)(JNIEnv *env, jobject self, jstring id) {
	FORWARD(Boolean, JNI_FALSE, "addBuddy", "(Ljava/lang/String;)Z", id);
}

JNIEXPORT jboolean JNICALL CM(nUpdateBuddy)(JNIEnv *env, jobject self, jstring id, jstring name) {
	FORWARD(Boolean, JNI_FALSE, "updateBuddy", "(Ljava/lang/String;Ljava/lang/String;)Z", id, name);
}

JNIEXPORT jboolean JNICALL CM(nRemoveBuddy)(JNIEnv *env, jobject self, jstring id) {
	FORWARD(Boolean, JNI_FALSE, "removeBuddy", "(Ljava/lang/String;)Z", id);
}

JNIEXPORT jboolean JNICALL CM(nSetPriority)(JNIEnv *env, jobject self, jint priority) { return JNI_FALSE; }

JNIEXPORT jboolean JNICALL CM(nApproveSubscriber)(JNIEnv *env, jobject self, jstring id) {
	FORWARD(Boolean, JNI_FALSE, "approveSubscriber", "(Ljava/lang/String;)Z", id);
}

JNIEXPORT jboolean JNICALL CM(nDenySubscriber)(JNIEnv *env, jobject self, jstring id) {
	FORWARD(Boolean, JNI_FALSE, "denySubscriber", "(Ljava/lang/String;)Z", id);
}

/* An empty session id tells CallManager.initiateCall that no call was started. */
JNIEXPORT jstring JNICALL CM(nInitiateCall)(JNIEnv *env, jobject self, jstring id, jint mediaProfileId) {
	FORWARD(Object, NULL, "initiateCall", "(Ljava/lang/String;I)Ljava/lang/String;", id, mediaProfileId);
}

JNIEXPORT jstring JNICALL CM(nInitiateVoiceSession)(JNIEnv *env, jobject self) {
	FORWARD(Object, NULL, "initiateVoiceSession", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL CM(nGetInitiator)(JNIEnv *env, jobject self, jstring id) {
	FORWARD(Object, NULL, "getInitiator", "(Ljava/lang/String;)Ljava/lang/String;", id);
}

JNIEXPORT jint JNICALL CM(nGetMediaProfileId)(JNIEnv *env, jobject self, jstring id) {
	FORWARD(Int, 0, "getMediaProfileId", "(Ljava/lang/String;)I", id);
}

JNIEXPORT jboolean JNICALL CM(nHangup)(JNIEnv *env, jobject self, jstring id) {
	FORWARD(Boolean, JNI_FALSE, "hangup", "(Ljava/lang/String;)Z", id);
}

JNIEXPORT void JNICALL CM(nAddMediaProfile)(JNIEnv *env, jobject self, jint profileId, jint aid, jstring aname,
		jint aclock, jint apriority, jint abitrate, jint achannels, jint vid, jstring vname, jint vclock,
		jint vpriority, jint vwidth, jint vheight, jint vframerate) {
	FIND("addMediaProfile", "(IILjava/lang/String;IIIIILjava/lang/String;IIIII)V");
	if (m != NULL) {
		(*env)->CallStaticVoidMethod(env, engine, m, profileId, aid, aname, aclock, apriority, abitrate, achannels,
				vid, vname, vclock, vpriority, vwidth, vheight, vframerate);
	}
}

JNIEXPORT void JNICALL CM(nRemoveMediaProfile)(JNIEnv *env, jobject self, jint profileId) {
	FIND("removeMediaProfile", "(I)V");
	if (m != NULL) {
		(*env)->CallStaticVoidMethod(env, engine, m, profileId);
	}
}

JNIEXPORT jboolean JNICALL MC(nSendRtp)(JNIEnv *env, jobject self, jboolean audio, jint mediaDirection,
		jbyteArray data, jint len) {
	FORWARD(Boolean, JNI_FALSE, "send", "(ZI[BI)Z", audio, mediaDirection, data, len);
}

JNIEXPORT jboolean JNICALL MC(nSendRtcp)(JNIEnv *env, jobject self, jboolean audio, jint mediaDirection,
		jbyteArray data, jint len) {
	FORWARD(Boolean, JNI_FALSE, "send", "(ZI[BI)Z", audio, mediaDirection, data, len);
}

JNIEXPORT jboolean JNICALL MC(nSendRtcpForAudioBackChannel)(JNIEnv *env, jobject self, jboolean audio,
		jint mediaDirection, jbyteArray data, jint len) {
	FORWARD(Boolean, JNI_FALSE, "send", "(ZI[BI)Z", audio, mediaDirection, data, len);
}
