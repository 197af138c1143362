/*
 * Stand-in for the MediaStream SWIG library (libmediastream.so) that MediaStreamJNI declares: a plain
 * renderer, recorder, player and exporter. No real codec is rebuilt:
 * - the decoder gives every H.264 frame as one plain picture (one colour, RGB565, the size initDecoder
 *   was given), and converts G.711 mu-law (PCMU) audio to and from 16-bit PCM;
 * - the recorder writes the frames it is given into a plain file, raw_media.strm, in the folder the app
 *   names: a 1024-byte text header (name, serial, user, picture size and rates, start, end, duration in
 *   seconds: the time from initRecorder to finishRecording), then each frame (kind V or A, flags, 8-byte
 *   timestamp, 4-byte length, bytes); finishRecording closes it and reports onRecordingFinished;
 * - getStreamInfo reads that header back; the player hands the file's frames to onParseMediaFrame over the
 *   recording's time, between onPlaybackStart and onPlaybackFinished; the exporter (muxer) copies the
 *   frames into the file the app names and reports its progress and onMuxingFinished.
 * Callbacks that come later run on threads of this library (attached to the JVM), as the app expects.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <unistd.h>
#include <sys/time.h>

#define MS(name) Java_com_priveria_shc_mediastream_MediaStreamJNI_##name
#define HEADER_SIZE 1024
#define PLAIN_COLOUR 0x4A69 /* RGB565 slate blue */

typedef struct {
  jlong videoWidth, videoHeight, startTimestamp, endTimestamp, videoBitRate, videoFrameRate, videoSamplingRate;
  jlong audioBitRate, audioSamplingRate, audioChannels;
  jdouble duration;
  jint videoCodecId, audioCodecId;
  char serial[128], user[128], name[128];
} StreamInfo;

typedef struct {
  unsigned char *payload;
  jlong length, timestamp;
  jboolean video, key, sps, pps;
} MediaFrame;

static JavaVM *jvm;
static int media_stream_manager_instance;
static jlong decoder_width, decoder_height;

static struct {
  FILE *file;
  char dir[1024];
  StreamInfo info;
  jobject callback;
  struct timeval started;
} recorder;

/* the player's and the exporter's job: one file, one callback, run on a thread of their own */
typedef struct {
  char path[1024], out[1024];
  jobject callback;
  jclass jni;
  double seek;
  volatile int stop;
  int running;
} Job;

static Job player, muxer;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
  jvm = vm;
  return JNI_VERSION_1_6;
}

static double seconds_since(struct timeval *from) {
  struct timeval now;
  gettimeofday(&now, NULL);
  return (now.tv_sec - from->tv_sec) + (now.tv_usec - from->tv_usec) / 1e6;
}

static void copy_string(JNIEnv *env, char *to, size_t size, jstring from) {
  to[0] = 0;
  if (from != NULL) {
    const char *text = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", text);
    (*env)->ReleaseStringUTFChars(env, from, text);
  }
}

static void media_file(char *to, size_t size, const char *dir) {
  snprintf(to, size, "%s/raw_media.strm", dir);
}

static void write_header(FILE *file, StreamInfo *info) {
  char header[HEADER_SIZE];
  memset(header, 0, sizeof header);
  snprintf(header, sizeof header,
      "MEDIASTREAM 1\nname=%s\nserial=%s\nuser=%s\nwidth=%lld\nheight=%lld\nframerate=%lld\nvideorate=%lld\n"
      "videobitrate=%lld\naudiorate=%lld\nchannels=%lld\naudiobitrate=%lld\nstart=%lld\nend=%lld\nduration=%f\n",
      info->name, info->serial, info->user, (long long) info->videoWidth, (long long) info->videoHeight,
      (long long) info->videoFrameRate, (long long) info->videoSamplingRate, (long long) info->videoBitRate,
      (long long) info->audioSamplingRate, (long long) info->audioChannels, (long long) info->audioBitRate,
      (long long) info->startTimestamp, (long long) info->endTimestamp, info->duration);
  fseek(file, 0, SEEK_SET);
  fwrite(header, 1, sizeof header, file);
}

/* The header of dir/raw_media.strm, or 0 when there is no such recording. */
static int read_header(const char *dir, StreamInfo *info) {
  char path[1100], header[HEADER_SIZE + 1], *line;
  FILE *file;
  media_file(path, sizeof path, dir);
  file = fopen(path, "rb");
  if (file == NULL) return 0;
  memset(header, 0, sizeof header);
  fread(header, 1, HEADER_SIZE, file);
  fclose(file);
  if (strncmp(header, "MEDIASTREAM 1\n", 14) != 0) return 0;
  memset(info, 0, sizeof *info);
  for (line = strtok(header + 14, "\n"); line != NULL; line = strtok(NULL, "\n")) {
    char *value = strchr(line, '=');
    if (value == NULL) continue;
    *value++ = 0;
    if (!strcmp(line, "name")) snprintf(info->name, sizeof info->name, "%s", value);
    else if (!strcmp(line, "serial")) snprintf(info->serial, sizeof info->serial, "%s", value);
    else if (!strcmp(line, "user")) snprintf(info->user, sizeof info->user, "%s", value);
    else if (!strcmp(line, "width")) info->videoWidth = atoll(value);
    else if (!strcmp(line, "height")) info->videoHeight = atoll(value);
    else if (!strcmp(line, "framerate")) info->videoFrameRate = atoll(value);
    else if (!strcmp(line, "videorate")) info->videoSamplingRate = atoll(value);
    else if (!strcmp(line, "videobitrate")) info->videoBitRate = atoll(value);
    else if (!strcmp(line, "audiorate")) info->audioSamplingRate = atoll(value);
    else if (!strcmp(line, "channels")) info->audioChannels = atoll(value);
    else if (!strcmp(line, "audiobitrate")) info->audioBitRate = atoll(value);
    else if (!strcmp(line, "start")) info->startTimestamp = atoll(value);
    else if (!strcmp(line, "end")) info->endTimestamp = atoll(value);
    else if (!strcmp(line, "duration")) info->duration = atof(value);
  }
  return 1;
}

/* The next frame of a recording, or 0 at its end. */
static int read_frame(FILE *file, MediaFrame *frame) {
  unsigned char kind[2];
  int64_t timestamp;
  uint32_t length;
  if (fread(kind, 1, 2, file) != 2 || fread(&timestamp, 8, 1, file) != 1 || fread(&length, 4, 1, file) != 1) return 0;
  frame->payload = malloc(length ? length : 1);
  if (fread(frame->payload, 1, length, file) != length) {
    free(frame->payload);
    return 0;
  }
  frame->length = length;
  frame->timestamp = timestamp;
  frame->video = kind[0] == 'V';
  frame->key = (kind[1] & 1) != 0;
  frame->sps = (kind[1] & 2) != 0;
  frame->pps = (kind[1] & 4) != 0;
  return 1;
}

static jboolean write_frame(JNIEnv *env, char kind, jbyteArray data, jlong length, jlong timestamp, int flags) {
  int64_t stamp = timestamp;
  uint32_t size;
  jbyte *bytes;
  unsigned char head[2] = { (unsigned char) kind, (unsigned char) flags };
  if (recorder.file == NULL || data == NULL) return JNI_FALSE;
  if (length > (*env)->GetArrayLength(env, data)) length = (*env)->GetArrayLength(env, data);
  size = (uint32_t) length;
  bytes = (*env)->GetByteArrayElements(env, data, NULL);
  fwrite(head, 1, 2, recorder.file);
  fwrite(&stamp, 8, 1, recorder.file);
  fwrite(&size, 4, 1, recorder.file);
  fwrite(bytes, 1, size, recorder.file);
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
  if (kind == 'V') {
    if (recorder.info.startTimestamp == 0) recorder.info.startTimestamp = timestamp;
    recorder.info.endTimestamp = timestamp;
  }
  return JNI_TRUE;
}

/* ---- callbacks on the app's MediaStreamCallback object (its overrides) */

static JNIEnv *attach(void) {
  JNIEnv *env;
  (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
  return env;
}

static void call(JNIEnv *env, jobject callback, const char *name, const char *signature, ...) {
  va_list args;
  jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), name, signature);
  va_start(args, signature);
  (*env)->CallVoidMethodV(env, callback, method, args);
  va_end(args);
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
  }
}

static void *report_recording(void *callback) {
  JNIEnv *env = attach();
  call(env, (jobject) callback, "onRecordingFinished", "(D)V", recorder.info.duration);
  (*env)->DeleteGlobalRef(env, (jobject) callback);
  (*jvm)->DetachCurrentThread(jvm);
  return NULL;
}

static void *play(void *unused) {
  JNIEnv *env = attach();
  StreamInfo info;
  MediaFrame frame;
  struct timeval started;
  char path[1100];
  FILE *file;
  jstring base = (*env)->NewStringUTF(env, player.path);
  jmethodID parse = (*env)->GetStaticMethodID(env, player.jni, "SwigDirector_MediaStreamCallback_onParseMediaFrame",
      "(Lcom/priveria/shc/mediastream/MediaStreamCallback;J)V");
  read_header(player.path, &info);
  call(env, player.callback, "onPlaybackStart", "(Ljava/lang/String;D)V", base, player.seek);
  media_file(path, sizeof path, player.path);
  file = fopen(path, "rb");
  gettimeofday(&started, NULL);
  if (file != NULL) {
    fseek(file, HEADER_SIZE, SEEK_SET);
    while (!player.stop && read_frame(file, &frame)) {
      /* video frames keep the recording's pace (90 kHz timestamps) */
      double at = frame.video && info.videoSamplingRate > 0
          ? (double) (frame.timestamp - info.startTimestamp) / info.videoSamplingRate - player.seek : 0;
      while (!player.stop && seconds_since(&started) < at) usleep(10000);
      if (!frame.video || at >= 0) {
        (*env)->CallStaticVoidMethod(env, player.jni, parse, player.callback, (jlong) (intptr_t) &frame);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
      }
      free(frame.payload);
    }
    fclose(file);
  }
  /* the rest of the recording's time, when it held fewer frames than its duration */
  while (!player.stop && seconds_since(&started) < info.duration - player.seek) usleep(10000);
  call(env, player.callback, "onPlaybackFinished", "(Z)V", JNI_FALSE);
  (*env)->DeleteGlobalRef(env, player.callback);
  (*env)->DeleteGlobalRef(env, player.jni);
  player.callback = NULL;
  player.jni = NULL;
  player.running = 0;
  (*jvm)->DetachCurrentThread(jvm);
  return NULL;
}

static void *mux(void *unused) {
  JNIEnv *env = attach();
  char path[1100];
  long total, done = 0;
  MediaFrame frame;
  FILE *in, *out;
  jstring output = (*env)->NewStringUTF(env, muxer.out);
  media_file(path, sizeof path, muxer.path);
  in = fopen(path, "rb");
  out = fopen(muxer.out, "wb");
  if (in != NULL && out != NULL) {
    fseek(in, 0, SEEK_END);
    total = ftell(in) - HEADER_SIZE;
    fseek(in, HEADER_SIZE, SEEK_SET);
    while (!muxer.stop && read_frame(in, &frame)) {
      fwrite(frame.payload, 1, frame.length, out);
      done += 14 + frame.length;
      free(frame.payload);
      call(env, muxer.callback, "onMuxingProgress", "(D)V", total > 0 ? (double) done / total : 1.0);
    }
  }
  if (in != NULL) fclose(in);
  if (out != NULL) fclose(out);
  if (!muxer.stop && in != NULL && out != NULL) {
    call(env, muxer.callback, "onMuxingProgress", "(D)V", 1.0);
    call(env, muxer.callback, "onMuxingFinished", "(ZLjava/lang/String;D)V", JNI_TRUE, output, 1.0);
  } else {
    call(env, muxer.callback, "onMuxingFinished", "(ZLjava/lang/String;D)V", JNI_FALSE, output, 0.0);
  }
  (*env)->DeleteGlobalRef(env, muxer.callback);
  muxer.callback = NULL;
  muxer.running = 0;
  (*jvm)->DetachCurrentThread(jvm);
  return NULL;
}

static jboolean start(Job *job, void *(*run)(void *)) {
  pthread_t thread;
  job->stop = 0;
  job->running = 1;
  if (pthread_create(&thread, NULL, run, NULL) != 0) {
    job->running = 0;
    return JNI_FALSE;
  }
  pthread_detach(thread);
  return JNI_TRUE;
}

static void prepare(JNIEnv *env, Job *job, jstring path, jobject callback) {
  job->stop = 1;
  while (job->running) usleep(10000);
  if (job->callback != NULL) (*env)->DeleteGlobalRef(env, job->callback);
  copy_string(env, job->path, sizeof job->path, path);
  job->callback = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
}

/* ---- G.711 mu-law */

static int16_t mulaw_decode(unsigned char value) {
  int sample;
  value = ~value;
  sample = ((value & 0x0F) << 3) + 0x84;
  sample <<= (value & 0x70) >> 4;
  return (int16_t) ((value & 0x80) ? 0x84 - sample : sample - 0x84);
}

static unsigned char mulaw_encode(int16_t pcm) {
  int sample = pcm, sign = 0, exponent = 7, mantissa;
  if (sample < 0) { sample = -sample; sign = 0x80; }
  if (sample > 32635) sample = 32635;
  sample += 0x84;
  while (exponent > 0 && !(sample & (0x4000 >> (7 - exponent)))) exponent--;
  mantissa = (sample >> (exponent + 3)) & 0x0F;
  return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

/* ---- the SWIG entries */

JNIEXPORT void JNICALL MS(swig_1module_1init)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL MS(new_1MediaStreamCallback)(JNIEnv *env, jclass cls) {
  return 0;
}

JNIEXPORT void JNICALL MS(delete_1MediaStreamCallback)(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1change_1ownership)(JNIEnv *env, jclass cls, jobject jarg1, jlong jarg2, jboolean jarg3) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1director_1connect)(JNIEnv *env, jclass cls, jobject obj, jlong cptr, jboolean mem_own, jboolean weak_global) {
}

/* the base class's own callbacks do nothing */
JNIEXPORT void JNICALL MS(MediaStreamCallback_1onRecordingFinished)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onRecordingFinishedSwigExplicitMediaStreamCallback)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onMuxingProgress)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onMuxingProgressSwigExplicitMediaStreamCallback)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onMuxingFinished)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2, jstring jarg3, jdouble jarg4) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onMuxingFinishedSwigExplicitMediaStreamCallback)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2, jstring jarg3, jdouble jarg4) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onPlaybackStart)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jdouble jarg3) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onPlaybackStartSwigExplicitMediaStreamCallback)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jdouble jarg3) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onParseMediaFrame)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onParseMediaFrameSwigExplicitMediaStreamCallback)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onPlaybackFinished)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2) {
}

JNIEXPORT void JNICALL MS(MediaStreamCallback_1onPlaybackFinishedSwigExplicitMediaStreamCallback)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jboolean jarg2) {
}

/* YUV output is not asked for by the app (initDecoder without it): no YUV frames */
JNIEXPORT jlong JNICALL MS(new_1MSYUVFrame)(JNIEnv *env, jclass cls, jbyteArray jarg1, jbyteArray jarg2, jbyteArray jarg3, jint jarg4, jint jarg5, jint jarg6) {
  return 0;
}

JNIEXPORT void JNICALL MS(delete_1MSYUVFrame)(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT jint JNICALL MS(MSYUVFrame_1getLumaLength)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jint JNICALL MS(MSYUVFrame_1getChromaBLength)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jint JNICALL MS(MSYUVFrame_1getChromaRLength)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return 0;
}

JNIEXPORT jint JNICALL MS(MSYUVFrame_1getLuma)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

JNIEXPORT jint JNICALL MS(MSYUVFrame_1getChromaB)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

JNIEXPORT jint JNICALL MS(MSYUVFrame_1getChromaR)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

/* A frame: its bytes, length, timestamp, and whether it is video, a key frame, an SPS, a PPS. */
JNIEXPORT jlong JNICALL MS(new_1MediaFrame)(JNIEnv *env, jclass cls, jbyteArray jarg1, jlong jarg2, jlong jarg3, jboolean jarg4, jboolean jarg5, jboolean jarg6, jboolean jarg7) {
  MediaFrame *frame = calloc(1, sizeof *frame);
  jsize size = jarg1 == NULL ? 0 : (*env)->GetArrayLength(env, jarg1);
  frame->length = jarg2 < size ? jarg2 : size;
  frame->payload = malloc(frame->length ? frame->length : 1);
  if (frame->length > 0) (*env)->GetByteArrayRegion(env, jarg1, 0, (jsize) frame->length, (jbyte *) frame->payload);
  frame->timestamp = jarg3;
  frame->video = jarg4;
  frame->key = jarg5;
  frame->sps = jarg6;
  frame->pps = jarg7;
  return (jlong) (intptr_t) frame;
}

JNIEXPORT void JNICALL MS(delete_1MediaFrame)(JNIEnv *env, jclass cls, jlong jarg1) {
  MediaFrame *frame = (MediaFrame *) (intptr_t) jarg1;
  if (frame != NULL) {
    free(frame->payload);
    free(frame);
  }
}

#define FRAME ((MediaFrame *) (intptr_t) jarg1)

JNIEXPORT jint JNICALL MS(MediaFrame_1getPayload)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  jint length = (jint) (FRAME->length < jarg3 ? FRAME->length : jarg3);
  if (length > 0) (*env)->SetByteArrayRegion(env, jarg2, 0, length, (jbyte *) FRAME->payload);
  return length;
}

JNIEXPORT jlong JNICALL MS(MediaFrame_1getPayloadLength)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return FRAME->length;
}

JNIEXPORT jlong JNICALL MS(MediaFrame_1getTimestamp)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return FRAME->timestamp;
}

JNIEXPORT jboolean JNICALL MS(MediaFrame_1isVideo)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return FRAME->video;
}

JNIEXPORT jboolean JNICALL MS(MediaFrame_1isKeyFrame)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return FRAME->key;
}

JNIEXPORT jboolean JNICALL MS(MediaFrame_1isSpsFrame)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return FRAME->sps;
}

JNIEXPORT jboolean JNICALL MS(MediaFrame_1isPpsFrame)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return FRAME->pps;
}

JNIEXPORT void JNICALL MS(MediaFrame_1setPayloadPtr)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2) {
  jsize size = (*env)->GetArrayLength(env, jarg2);
  free(FRAME->payload);
  FRAME->payload = malloc(size ? size : 1);
  (*env)->GetByteArrayRegion(env, jarg2, 0, size, (jbyte *) FRAME->payload);
  FRAME->length = size;
}

JNIEXPORT void JNICALL MS(MediaFrame_1getPayloadPtr)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  if (jarg2 != 0) *(unsigned char **) (intptr_t) jarg2 = FRAME->payload;
}

JNIEXPORT void JNICALL MS(MediaFrame_1setTimestamp)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2) {
  FRAME->timestamp = jarg2;
}

JNIEXPORT jlong JNICALL MS(new_1StreamInfo)(JNIEnv *env, jclass cls) {
  return (jlong) (intptr_t) calloc(1, sizeof(StreamInfo));
}

JNIEXPORT void JNICALL MS(delete_1StreamInfo)(JNIEnv *env, jclass cls, jlong jarg1) {
  free((StreamInfo *) (intptr_t) jarg1);
}

#define INFO ((StreamInfo *) (intptr_t) jarg1)
#define INFO_FIELD(field, type, jtype) \
  JNIEXPORT void JNICALL MS(StreamInfo_1##field##_1set)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jtype jarg2) { \
    INFO->field = jarg2; \
  } \
  JNIEXPORT jtype JNICALL MS(StreamInfo_1##field##_1get)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) { \
    return INFO->field; \
  }
#define INFO_TEXT(field) \
  JNIEXPORT void JNICALL MS(StreamInfo_1##field##_1set)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) { \
    copy_string(env, INFO->field, sizeof INFO->field, jarg2); \
  } \
  JNIEXPORT jstring JNICALL MS(StreamInfo_1##field##_1get)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) { \
    return (*env)->NewStringUTF(env, INFO->field); \
  }

INFO_FIELD(videoWidth, jlong, jlong)
INFO_FIELD(videoHeight, jlong, jlong)
INFO_FIELD(startTimestamp, jlong, jlong)
INFO_FIELD(endTimestamp, jlong, jlong)
INFO_FIELD(videoBitRate, jlong, jlong)
INFO_FIELD(videoFrameRate, jlong, jlong)
INFO_FIELD(videoSamplingRate, jlong, jlong)
INFO_FIELD(audioBitRate, jlong, jlong)
INFO_FIELD(audioSamplingRate, jlong, jlong)
INFO_FIELD(audioChannels, jlong, jlong)
INFO_FIELD(duration, jdouble, jdouble)
INFO_FIELD(videoCodecId, jint, jint)
INFO_FIELD(audioCodecId, jint, jint)
INFO_TEXT(serial)
INFO_TEXT(user)
INFO_TEXT(name)

JNIEXPORT jlong JNICALL MS(MediaStreamManager_1getInstance)(JNIEnv *env, jclass cls) {
  return (jlong) (intptr_t) &media_stream_manager_instance;
}

JNIEXPORT void JNICALL MS(delete_1MediaStreamManager)(JNIEnv *env, jclass cls, jlong jarg1) {
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1setLogLevel)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2) {
}

/* width, height, PCMU sampling rate, channels[, YUV output] */
JNIEXPORT void JNICALL MS(MediaStreamManager_1initDecoder_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jboolean jarg6) {
  decoder_width = jarg2;
  decoder_height = jarg3;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1initDecoder_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5) {
  decoder_width = jarg2;
  decoder_height = jarg3;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1clearDecoder)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  decoder_width = decoder_height = 0;
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1isReadyToDecoding)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return decoder_width > 0 && decoder_height > 0;
}

/* Any H.264 frame gives the plain picture: width x height RGB565 pixels of one colour; its size in bytes. */
JNIEXPORT jint JNICALL MS(MediaStreamManager_1decodeH264Frame)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jbyteArray jarg4, jint jarg5) {
  jlong size = decoder_width * decoder_height * 2, i;
  jbyte *out;
  if (jarg2 == NULL || jarg3 <= 0 || jarg4 == NULL || size <= 0 || size > jarg5) return 0;
  out = (*env)->GetByteArrayElements(env, jarg4, NULL);
  for (i = 0; i < size; i += 2) {
    out[i] = (jbyte) (PLAIN_COLOUR & 0xFF);
    out[i + 1] = (jbyte) (PLAIN_COLOUR >> 8);
  }
  (*env)->ReleaseByteArrayElements(env, jarg4, out, 0);
  return (jint) size;
}

JNIEXPORT jlong JNICALL MS(MediaStreamManager_1decodeH264FrameYUV)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
  return 0;
}

/* PCMU bytes to 16-bit little-endian PCM: the PCM's size in bytes */
JNIEXPORT jint JNICALL MS(MediaStreamManager_1decodePCMUFrame)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jbyteArray jarg4, jint jarg5) {
  jint count = jarg3 < jarg5 / 2 ? jarg3 : jarg5 / 2, i;
  jbyte *in, *out;
  if (jarg2 == NULL || jarg4 == NULL || count <= 0) return 0;
  in = (*env)->GetByteArrayElements(env, jarg2, NULL);
  out = (*env)->GetByteArrayElements(env, jarg4, NULL);
  for (i = 0; i < count; i++) {
    int16_t sample = mulaw_decode((unsigned char) in[i]);
    out[2 * i] = (jbyte) (sample & 0xFF);
    out[2 * i + 1] = (jbyte) ((sample >> 8) & 0xFF);
  }
  (*env)->ReleaseByteArrayElements(env, jarg2, in, JNI_ABORT);
  (*env)->ReleaseByteArrayElements(env, jarg4, out, 0);
  return count * 2;
}

/* 16-bit little-endian PCM (jarg3 bytes) to PCMU: the count of PCMU bytes */
JNIEXPORT jint JNICALL MS(MediaStreamManager_1encodePCMUFrame)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jbyteArray jarg4, jint jarg5) {
  jint count = jarg3 / 2 < jarg5 ? jarg3 / 2 : jarg5, i;
  jbyte *in, *out;
  if (jarg2 == NULL || jarg4 == NULL || count <= 0) return 0;
  if (count > (*env)->GetArrayLength(env, jarg2) / 2) count = (*env)->GetArrayLength(env, jarg2) / 2;
  in = (*env)->GetByteArrayElements(env, jarg2, NULL);
  out = (*env)->GetByteArrayElements(env, jarg4, NULL);
  for (i = 0; i < count; i++) {
    out[i] = (jbyte) mulaw_encode((int16_t) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8)));
  }
  (*env)->ReleaseByteArrayElements(env, jarg2, in, JNI_ABORT);
  (*env)->ReleaseByteArrayElements(env, jarg4, out, 0);
  return count;
}

/* The recorder: folder, frame rate, the callback that gets onRecordingFinished. */
JNIEXPORT void JNICALL MS(MediaStreamManager_1initRecorder)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jdouble jarg3, jlong jarg4, jobject jarg4_) {
  char path[1100];
  if (recorder.file != NULL) fclose(recorder.file);
  if (recorder.callback != NULL) (*env)->DeleteGlobalRef(env, recorder.callback);
  memset(&recorder, 0, sizeof recorder);
  copy_string(env, recorder.dir, sizeof recorder.dir, jarg2);
  media_file(path, sizeof path, recorder.dir);
  recorder.file = fopen(path, "wb");
  if (recorder.file == NULL) return;
  recorder.callback = jarg4_ == NULL ? NULL : (*env)->NewGlobalRef(env, jarg4_);
  recorder.info.videoFrameRate = (jlong) jarg3;
  /* H.264 over RTP counts 90 kHz, PCMU 8 kHz mono, unless told otherwise */
  recorder.info.videoSamplingRate = 90000;
  recorder.info.audioSamplingRate = 8000;
  recorder.info.audioChannels = 1;
  write_header(recorder.file, &recorder.info);
  gettimeofday(&recorder.started, NULL);
}

/* The recording's owner: its name (the model argument), the camera's serial, the user. */
JNIEXPORT void JNICALL MS(MediaStreamManager_1setOwnershipInformation)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jstring jarg3, jstring jarg4) {
  copy_string(env, recorder.info.name, sizeof recorder.info.name, jarg2);
  copy_string(env, recorder.info.serial, sizeof recorder.info.serial, jarg3);
  copy_string(env, recorder.info.user, sizeof recorder.info.user, jarg4);
}

/* codec, width, height, frame rate, sampling rate, bit rate (each overload without some of them) */
JNIEXPORT void JNICALL MS(MediaStreamManager_1setVideoInformation_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jlong jarg6, jlong jarg7) {
  recorder.info.videoCodecId = jarg2;
  recorder.info.videoWidth = jarg3;
  recorder.info.videoHeight = jarg4;
  recorder.info.videoFrameRate = jarg5;
  recorder.info.videoSamplingRate = jarg6;
  recorder.info.videoBitRate = jarg7;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1setVideoInformation_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jlong jarg6) {
  recorder.info.videoCodecId = jarg2;
  recorder.info.videoWidth = jarg3;
  recorder.info.videoHeight = jarg4;
  recorder.info.videoFrameRate = jarg5;
  recorder.info.videoBitRate = jarg6;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1setVideoInformation_1_1SWIG_12)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5, jlong jarg6) {
  recorder.info.videoWidth = jarg2;
  recorder.info.videoHeight = jarg3;
  recorder.info.videoFrameRate = jarg4;
  recorder.info.videoSamplingRate = jarg5;
  recorder.info.videoBitRate = jarg6;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1setVideoInformation_1_1SWIG_13)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4, jlong jarg5) {
  recorder.info.videoWidth = jarg2;
  recorder.info.videoHeight = jarg3;
  recorder.info.videoFrameRate = jarg4;
  recorder.info.videoBitRate = jarg5;
}

/* codec, sampling rate, channels, bit rate (each overload without some of them) */
JNIEXPORT void JNICALL MS(MediaStreamManager_1setAudioInformation_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4, jlong jarg5) {
  recorder.info.audioCodecId = jarg2;
  recorder.info.audioSamplingRate = jarg3;
  recorder.info.audioChannels = jarg4;
  recorder.info.audioBitRate = jarg5;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1setAudioInformation_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4) {
  recorder.info.audioCodecId = jarg2;
  recorder.info.audioSamplingRate = jarg3;
  recorder.info.audioBitRate = jarg4;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1setAudioInformation_1_1SWIG_12)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3, jlong jarg4) {
  recorder.info.audioSamplingRate = jarg2;
  recorder.info.audioChannels = jarg3;
  recorder.info.audioBitRate = jarg4;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1setAudioInformation_1_1SWIG_13)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jlong jarg2, jlong jarg3) {
  recorder.info.audioSamplingRate = jarg2;
  recorder.info.audioBitRate = jarg3;
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1isReadyToWrite)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return recorder.file != NULL;
}

/* bytes, their length, timestamp, key frame, SPS, PPS[, reserved] */
JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1writeVideoFrame_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4, jboolean jarg5, jboolean jarg6, jboolean jarg7, jint jarg8) {
  return write_frame(env, 'V', jarg2, jarg3, jarg4, (jarg5 ? 1 : 0) | (jarg6 ? 2 : 0) | (jarg7 ? 4 : 0));
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1writeVideoFrame_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4, jboolean jarg5, jboolean jarg6, jboolean jarg7) {
  return write_frame(env, 'V', jarg2, jarg3, jarg4, (jarg5 ? 1 : 0) | (jarg6 ? 2 : 0) | (jarg7 ? 4 : 0));
}

/* bytes, their length, timestamp[, reserved] */
JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1writeAudioFrame_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4, jint jarg5) {
  return write_frame(env, 'A', jarg2, jarg3, jarg4, 0);
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1writeAudioFrame_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jlong jarg3, jlong jarg4) {
  return write_frame(env, 'A', jarg2, jarg3, jarg4, 0);
}

/* Closes the file with its header and reports onRecordingFinished(duration) from a thread of its own. */
JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1finishRecording)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  pthread_t thread;
  if (recorder.file == NULL) return JNI_FALSE;
  recorder.info.duration = seconds_since(&recorder.started);
  write_header(recorder.file, &recorder.info);
  fclose(recorder.file);
  recorder.file = NULL;
  if (recorder.callback != NULL && pthread_create(&thread, NULL, report_recording, recorder.callback) == 0) {
    pthread_detach(thread);
  }
  recorder.callback = NULL;
  return JNI_TRUE;
}

/* Seconds recorded so far. */
JNIEXPORT jdouble JNICALL MS(MediaStreamManager_1getCurrentDuration)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  return recorder.file != NULL ? seconds_since(&recorder.started) : 0.0;
}

/* The header of the recording in that folder, or 0 when it holds none. */
JNIEXPORT jlong JNICALL MS(MediaStreamManager_1getStreamInfo)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) {
  char dir[1024];
  StreamInfo *info = calloc(1, sizeof *info);
  copy_string(env, dir, sizeof dir, jarg2);
  if (!read_header(dir, info)) {
    free(info);
    return 0;
  }
  return (jlong) (intptr_t) info;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1initPlayer)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jlong jarg3, jobject jarg3_) {
  prepare(env, &player, jarg2, jarg3_);
  if (player.jni != NULL) (*env)->DeleteGlobalRef(env, player.jni);
  player.jni = (*env)->NewGlobalRef(env, cls);
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1isReadyToPlay)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  StreamInfo info;
  return !player.running && player.callback != NULL && read_header(player.path, &info);
}

/* Plays from seek seconds on: onPlaybackStart, the frames, then onPlaybackFinished (true when stopped). */
JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1startPlay)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jdouble jarg2) {
  if (!MS(MediaStreamManager_1isReadyToPlay)(env, cls, jarg1, jarg1_)) return JNI_FALSE;
  player.seek = jarg2;
  return start(&player, play);
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1stopPlay)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  if (!player.running) return JNI_FALSE;
  player.stop = 1;
  return JNI_TRUE;
}

/* The exporter: the recording's folder, the file to write, the callback. */
JNIEXPORT void JNICALL MS(MediaStreamManager_1initMuxer)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2, jstring jarg3, jlong jarg4, jobject jarg4_) {
  prepare(env, &muxer, jarg2, jarg4_);
  copy_string(env, muxer.out, sizeof muxer.out, jarg3);
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1isReadyToMuxing)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  StreamInfo info;
  return !muxer.running && muxer.callback != NULL && read_header(muxer.path, &info);
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1startMuxing)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  if (!MS(MediaStreamManager_1isReadyToMuxing)(env, cls, jarg1, jarg1_)) return JNI_FALSE;
  return start(&muxer, mux);
}

JNIEXPORT jboolean JNICALL MS(MediaStreamManager_1cancelMuxing)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  if (!muxer.running) return JNI_FALSE;
  muxer.stop = 1;
  return JNI_TRUE;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1cleanUp)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_) {
  player.stop = 1;
  muxer.stop = 1;
}

JNIEXPORT void JNICALL MS(MediaStreamManager_1testLog)(JNIEnv *env, jclass cls, jlong jarg1, jobject jarg1_, jstring jarg2) {
}
