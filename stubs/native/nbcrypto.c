/*
 * A stand-in for libnbcrypto, which holds the app's hidden key material. It does not supply or decode
 * that material: it returns values of its own, chosen only so that com.prironia.androidapi.NBCryptoJNI
 * and unnamed.AesCrypto initialise (AesCrypto passes texts through unchanged on API > 26). Data
 * encrypted with the original key material cannot be read with these values.
 */
#include <jni.h>

#define NB(name) Java_com_prironia_androidapi_NBCryptoJNI_##name

JNIEXPORT jstring JNICALL NB(getAlgorithm)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "AES"); }
JNIEXPORT jstring JNICALL NB(getSeed)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in-seed"); }
JNIEXPORT jstring JNICALL NB(getRngAlgorithm)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "SHA1PRNG"); }
JNIEXPORT jstring JNICALL NB(getRngProvider)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "Crypto"); }
