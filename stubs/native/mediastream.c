/*
 * Stand-in for the MediaStream SWIG library (libmediastream.so) that MediaStreamJNI declares.
 * The real H.264/PCMU codec, YUV decoder, MP4 recorder, player and muxer are not rebuilt here:
 * every native entry of com.priveria.shc.mediastream.MediaStreamJNI returns a neutral value
 * (0, false, null) and does nothing, so the app can load the class and run without media.
 * Only MediaStreamManager_getInstance returns a non-zero handle, so that Java gets a manager
 * object whose calls then reach these stand-ins instead of a null reference.
 */
#include <jni.h>
#include <stdint.h>

static int media_stream_manager_instance;

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_swig_1module_1init(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_new_1MediaStreamCallback(JNIEnv *env, jclass cls) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_delete_1MediaStreamCallback(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1change_1ownership(JNIEnv *env, jclass cls, jobject jarg1, jlong jarg2, jboolean jarg3) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1director_1connect(JNIEnv *env, jclass cls, jobject obj, jlong cptr, jboolean mem_own, jboolean weak_global) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onRecordingFinished(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onRecordingFinishedSwigExplicitMediaStreamCallback(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onMuxingProgress(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onMuxingProgressSwigExplicitMediaStreamCallback(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onMuxingFinished(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2, jstring jarg3, jdouble jarg4) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onMuxingFinishedSwigExplicitMediaStreamCallback(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2, jstring jarg3, jdouble jarg4) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onPlaybackStart(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jdouble jarg3) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onPlaybackStartSwigExplicitMediaStreamCallback(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jdouble jarg3) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onParseMediaFrame(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onParseMediaFrameSwigExplicitMediaStreamCallback(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onPlaybackFinished(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamCallback_1onPlaybackFinishedSwigExplicitMediaStreamCallback(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_new_1MSYUVFrame(JNIEnv *env, jclass cls, jbyteArray jarg1, jbyteArray jarg2, jbyteArray jarg3, jint jarg4, jint jarg5, jint jarg6) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_delete_1MSYUVFrame(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MSYUVFrame_1getLumaLength(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MSYUVFrame_1getChromaBLength(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MSYUVFrame_1getChromaRLength(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MSYUVFrame_1getLuma(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MSYUVFrame_1getChromaB(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MSYUVFrame_1getChromaR(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_new_1MediaFrame(JNIEnv *env, jclass cls, jbyteArray jarg1, jlong jarg2, jlong jarg3, jboolean jarg4, jboolean jarg5, jboolean jarg6, jboolean jarg7) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_delete_1MediaFrame(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1getPayload(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1getPayloadLength(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1getTimestamp(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1isVideo(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1isKeyFrame(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1isSpsFrame(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1isPpsFrame(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1setPayloadPtr(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1getPayloadPtr(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaFrame_1setTimestamp(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_new_1StreamInfo(JNIEnv *env, jclass cls) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_delete_1StreamInfo(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoWidth_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoWidth_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoHeight_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoHeight_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1startTimestamp_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1startTimestamp_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1endTimestamp_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1endTimestamp_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoBitRate_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoBitRate_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoFrameRate_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoFrameRate_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoSamplingRate_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoSamplingRate_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioBitRate_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioBitRate_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioSamplingRate_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioSamplingRate_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioChannels_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioChannels_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1duration_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT jdouble JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1duration_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0.0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoCodecId_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2) {
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1videoCodecId_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioCodecId_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2) {
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1audioCodecId_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1serial_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) {
}

JNIEXPORT jstring JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1serial_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return NULL;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1user_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) {
}

JNIEXPORT jstring JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1user_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return NULL;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1name_1set(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) {
}

JNIEXPORT jstring JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_StreamInfo_1name_1get(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return NULL;
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1getInstance(JNIEnv *env, jclass cls) {
  return (jlong) (intptr_t) &media_stream_manager_instance;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_delete_1MediaStreamManager(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setLogLevel(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1initDecoder_1_1SWIG_10(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jboolean jarg6) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1initDecoder_1_1SWIG_11(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1clearDecoder(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1initPlayer(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jlong jarg3, jobject jarg3_) {
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1getStreamInfo(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) {
  return 0;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1startPlay(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1stopPlay(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1isReadyToPlay(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1initRecorder(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jdouble jarg3, jlong jarg4, jobject jarg4_) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setOwnershipInformation(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jstring jarg3, jstring jarg4) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setVideoInformation_1_1SWIG_10(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jlong jarg6, jlong jarg7) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setVideoInformation_1_1SWIG_11(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jlong jarg6) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setVideoInformation_1_1SWIG_12(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jlong jarg6) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setVideoInformation_1_1SWIG_13(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setAudioInformation_1_1SWIG_10(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4, jlong jarg5) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setAudioInformation_1_1SWIG_11(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setAudioInformation_1_1SWIG_12(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1setAudioInformation_1_1SWIG_13(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3) {
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1isReadyToWrite(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1writeVideoFrame_1_1SWIG_10(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4, jboolean jarg5, jboolean jarg6, jboolean jarg7, jint jarg8) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1writeVideoFrame_1_1SWIG_11(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4, jboolean jarg5, jboolean jarg6, jboolean jarg7) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1writeAudioFrame_1_1SWIG_10(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4, jint jarg5) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1writeAudioFrame_1_1SWIG_11(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1finishRecording(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jdouble JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1getCurrentDuration(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0.0;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1isReadyToDecoding(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1decodeH264Frame(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jbyteArray jarg4, jint jarg5) {
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1decodeH264FrameYUV(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1decodePCMUFrame(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jbyteArray jarg4, jint jarg5) {
  return 0;
}

JNIEXPORT jint JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1encodePCMUFrame(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jbyteArray jarg4, jint jarg5) {
  return 0;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1initMuxer(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jstring jarg3, jlong jarg4, jobject jarg4_) {
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1isReadyToMuxing(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1startMuxing(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1cancelMuxing(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1cleanUp(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
}

JNIEXPORT void JNICALL Java_com_priveria_shc_mediastream_MediaStreamJNI_MediaStreamManager_1testLog(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) {
}
