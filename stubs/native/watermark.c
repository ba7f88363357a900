/*
 * Stand-in for the maker's native "watermark" library (XMovieDecoder's demuxer). It answers every
 * JNI call XMovieDecoder makes, but demuxes nothing: prepare probes the source (an mp4/mov sample
 * entry avc1, hvc1 or hev1 gives the codec and picture size) and asks the Java side whether this
 * device can decode it (checkSupport). Where it cannot, it posts the error "unsupported device"
 * (detail -1); an unreadable source or one without a known video track posts "unsupported video"
 * (-2); a supported one posts a native error (-3), since there is no demuxer here to feed frames.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MSG_ERROR 2
#define DETAIL_UNSUPPORTED_DEVICE (-1)
#define DETAIL_UNSUPPORTED_VIDEO (-2)
#define DETAIL_NATIVE_ERROR (-3)

typedef struct {
    char *source;
    char codec[8];
    int width;
    int height;
} Movie;

static Movie *get_movie(JNIEnv *env, jobject thiz)
{
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, clazz, "mNativeContext", "J");
    return (Movie *) (intptr_t) (*env)->GetLongField(env, thiz, field);
}

static void set_movie(JNIEnv *env, jobject thiz, Movie *movie)
{
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, clazz, "mNativeContext", "J");
    (*env)->SetLongField(env, thiz, field, (jlong) (intptr_t) movie);
}

static void post_event(JNIEnv *env, jobject thiz, int what, int arg1, int arg2)
{
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, clazz, "postEventFromNative", "(IIILjava/lang/Object;)V");
    (*env)->CallVoidMethod(env, thiz, method, what, arg1, arg2, NULL);
}

/* Finds a VisualSampleEntry and reads its width and height (28 and 30 bytes after its type). */
static int probe(Movie *movie)
{
    FILE *file = movie->source ? fopen(movie->source, "rb") : NULL;
    if (!file) {
        return 0;
    }
    static const char *types[] = {"avc1", "hvc1", "hev1"};
    static const char *names[] = {"h264", "hevc", "hevc"};
    unsigned char buffer[65536 + 32];
    size_t keep = 0, n;
    int found = 0;
    while (!found && (n = fread(buffer + keep, 1, 65536, file)) > 0) {
        size_t length = keep + n;
        for (size_t i = 0; !found && i + 32 <= length; i++) {
            for (int t = 0; t < 3; t++) {
                if (memcmp(buffer + i, types[t], 4) == 0
                        && memcmp(buffer + i + 4, "\0\0\0\0\0\0", 6) == 0) {
                    strcpy(movie->codec, names[t]);
                    movie->width = (buffer[i + 28] << 8) | buffer[i + 29];
                    movie->height = (buffer[i + 30] << 8) | buffer[i + 31];
                    found = 1;
                    break;
                }
            }
        }
        keep = length < 31 ? length : 31;
        memmove(buffer, buffer + length - keep, keep);
    }
    fclose(file);
    return found;
}

static void prepare(JNIEnv *env, jobject thiz)
{
    Movie *movie = get_movie(env, thiz);
    if (!movie || !probe(movie)) {
        post_event(env, thiz, MSG_ERROR, 0, DETAIL_UNSUPPORTED_VIDEO);
        return;
    }
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jmethodID check = (*env)->GetMethodID(env, clazz, "checkSupport", "(Ljava/lang/String;II)I");
    jstring codec = (*env)->NewStringUTF(env, movie->codec);
    jint result = (*env)->CallIntMethod(env, thiz, check, codec, movie->width, movie->height);
    (*env)->DeleteLocalRef(env, codec);
    if (result != 0) {
        post_event(env, thiz, MSG_ERROR, result, DETAIL_UNSUPPORTED_DEVICE);
    } else {
        post_event(env, thiz, MSG_ERROR, 0, DETAIL_NATIVE_ERROR);
    }
}

#define NATIVE(name) Java_com_pelveren_media2_watermark_decode_XMovieDecoder_##name

JNIEXPORT void JNICALL NATIVE(n_1setup)(JNIEnv *env, jobject thiz)
{
    set_movie(env, thiz, calloc(1, sizeof(Movie)));
}

JNIEXPORT void JNICALL NATIVE(n_1set_1source)(JNIEnv *env, jobject thiz, jstring source)
{
    Movie *movie = get_movie(env, thiz);
    if (!movie) {
        return;
    }
    free(movie->source);
    movie->source = NULL;
    if (source) {
        const char *path = (*env)->GetStringUTFChars(env, source, NULL);
        movie->source = strdup(path);
        (*env)->ReleaseStringUTFChars(env, source, path);
    }
}

JNIEXPORT void JNICALL NATIVE(n_1prepare_1async)(JNIEnv *env, jobject thiz) { prepare(env, thiz); }
JNIEXPORT void JNICALL NATIVE(n_1prepare)(JNIEnv *env, jobject thiz) { prepare(env, thiz); }
JNIEXPORT void JNICALL NATIVE(n_1start)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; }
JNIEXPORT void JNICALL NATIVE(n_1stop)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; }

JNIEXPORT void JNICALL NATIVE(n_1reset)(JNIEnv *env, jobject thiz)
{
    Movie *movie = get_movie(env, thiz);
    if (movie) {
        movie->codec[0] = 0;
        movie->width = movie->height = 0;
    }
}

JNIEXPORT void JNICALL NATIVE(n_1release)(JNIEnv *env, jobject thiz)
{
    Movie *movie = get_movie(env, thiz);
    if (movie) {
        free(movie->source);
        free(movie);
        set_movie(env, thiz, NULL);
    }
}

JNIEXPORT jlong JNICALL NATIVE(n_1get_1movie_1duration)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }

JNIEXPORT jint JNICALL NATIVE(n_1get_1video_1width)(JNIEnv *env, jobject thiz)
{
    Movie *movie = get_movie(env, thiz);
    return movie ? movie->width : 0;
}

JNIEXPORT jint JNICALL NATIVE(n_1get_1video_1height)(JNIEnv *env, jobject thiz)
{
    Movie *movie = get_movie(env, thiz);
    return movie ? movie->height : 0;
}

JNIEXPORT jfloat JNICALL NATIVE(n_1get_1video_1fps)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
JNIEXPORT jlong JNICALL NATIVE(n_1get_1video_1bitrate)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
JNIEXPORT jint JNICALL NATIVE(n_1get_1audio_1samplerate)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
JNIEXPORT jint JNICALL NATIVE(n_1get_1audio_1nbchannels)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
JNIEXPORT jlong JNICALL NATIVE(n_1get_1audio_1bitrate)(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
