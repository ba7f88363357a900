/*
 * Stand-in for the maker's native "trim" library (XTrim.native_trim). It has no demuxer: for a
 * valid range (0 <= from < to, in ms) it copies the source file to the target, so the target is a
 * playable file; it fails when the range is empty or a file cannot be read or written.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL
Java_com_pelveren_media2_trim_XTrim_native_1trim(JNIEnv *env, jclass clazz, jstring src, jstring dst,
                                                 jint from_ms, jint to_ms)
{
    (void) clazz;
    if (src == NULL || dst == NULL || from_ms < 0 || to_ms <= from_ms) {
        return JNI_FALSE;
    }
    const char *src_path = (*env)->GetStringUTFChars(env, src, NULL);
    const char *dst_path = (*env)->GetStringUTFChars(env, dst, NULL);
    jboolean ok = JNI_FALSE;
    FILE *in = fopen(src_path, "rb");
    FILE *out = in ? fopen(dst_path, "wb") : NULL;
    if (in && out) {
        char buffer[65536];
        size_t n;
        ok = JNI_TRUE;
        while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
            if (fwrite(buffer, 1, n, out) != n) {
                ok = JNI_FALSE;
                break;
            }
        }
        if (ferror(in)) {
            ok = JNI_FALSE;
        }
    }
    if (in) {
        fclose(in);
    }
    if (out && fclose(out) != 0) {
        ok = JNI_FALSE;
    }
    if (!ok && out) {
        remove(dst_path);
    }
    (*env)->ReleaseStringUTFChars(env, src, src_path);
    (*env)->ReleaseStringUTFChars(env, dst, dst_path);
    return ok;
}
