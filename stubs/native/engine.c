/*
 * Stand-in for the native 3D engine libraries "3dmark_arkan", "3dmark" and "3dmark_humppa" (the
 * workloads' renderer, which cannot be had here); the build makes all three from this file. It
 * binds the native methods of com.nornetec.booga.nativewrapper.impl.AbstractNativeWrapperImpl.
 * It draws nothing: createPlayer keeps the settings XML and its workload_name, each frame
 * (onIdle, or drawFrame on the GL2 path) advances the player clock, measured on this machine's
 * monotonic clock from the first frame, and after FRAMES_PER_WORKLOAD frames the engine calls the
 * wrapper's quit() upcall and reports its average (setResult). Frames keep the pace of a 60 Hz
 * display, as a device's vsync would: frame n is due n/60 s after the workload's first frame, and
 * a frame that comes early waits until it is due, so a workload's work spans 2.5 s and reports
 * about 60 frames per second. getResult gives
 * <result><primary_result result_type="WORKLOAD_NAME">frames per second</primary_result></result>.
 * The file lock and exit requests always succeed; no licence key gives a watermark.
 */
#include <errno.h>
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FRAMES_PER_WORKLOAD 150
#define FRAMES_PER_SECOND 60.0

static char *settings_xml = NULL;
static char workload_name[128] = "";
static int frames = 0;
static int quit_sent = 0;
static double first_frame_time = -1.0;
static double player_time = 0.0;

static double now_seconds(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (double) ts.tv_sec + (double) ts.tv_nsec / 1e9;
}

/* Waits until the monotonic clock reaches the given time; a signal's interruption waits on. */
static void wait_until(double due)
{
    struct timespec ts;
    ts.tv_sec = (time_t) due;
    ts.tv_nsec = (long) ((due - (double) ts.tv_sec) * 1e9);
    while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &ts, NULL) == EINTR) {
    }
}

static double average_fps(void)
{
    return player_time > 0.0 ? frames / player_time : (double) frames;
}

/* The value of <setting><name>NAME</name><value>...</value></setting> in the settings XML. */
static void read_setting(const char *xml, const char *name, char *out, size_t size)
{
    char tag[160];
    const char *at;
    const char *end;
    size_t length;

    out[0] = '\0';
    snprintf(tag, sizeof tag, "<name>%s</name>", name);
    at = xml != NULL ? strstr(xml, tag) : NULL;
    at = at != NULL ? strstr(at, "<value>") : NULL;
    end = at != NULL ? strstr(at, "</value>") : NULL;
    if (end == NULL) {
        return;
    }
    at += strlen("<value>");
    length = (size_t) (end - at) < size - 1 ? (size_t) (end - at) : size - 1;
    memcpy(out, at, length);
    out[length] = '\0';
}

static void call_void(JNIEnv *env, jobject wrapper, const char *name, const char *signature, ...)
{
    va_list args;
    jclass type = (*env)->GetObjectClass(env, wrapper);
    jmethodID method = (*env)->GetMethodID(env, type, name, signature);
    if (method != NULL) {
        va_start(args, signature);
        (*env)->CallVoidMethodV(env, wrapper, method, args);
        va_end(args);
    }
}

/*
 * One frame: it waits for its vsync, then the player clock moves on; the last frame reports the
 * average and asks to quit.
 */
static jboolean advance(JNIEnv *env, jobject wrapper)
{
    if (first_frame_time < 0.0) {
        first_frame_time = now_seconds();
    }
    if (frames >= FRAMES_PER_WORKLOAD) {
        return JNI_FALSE;
    }
    frames++;
    wait_until(first_frame_time + frames / FRAMES_PER_SECOND);
    player_time = now_seconds() - first_frame_time;
    if (frames == FRAMES_PER_WORKLOAD && !quit_sent) {
        quit_sent = 1;
        call_void(env, wrapper, "setResult", "(F)V", (jdouble) average_fps());
        call_void(env, wrapper, "quit", "()V");
    }
    return frames < FRAMES_PER_WORKLOAD ? JNI_TRUE : JNI_FALSE;
}

#define WRAPPER(name) Java_com_nornetec_booga_nativewrapper_impl_AbstractNativeWrapperImpl_##name

JNIEXPORT void JNICALL WRAPPER(nativeSetViewNativeResolution)(JNIEnv *env, jobject self, jint width, jint height)
{
    (void) env; (void) self; (void) width; (void) height;
}

JNIEXPORT void JNICALL WRAPPER(nativeCreatePlayer)(JNIEnv *env, jobject self, jstring settings)
{
    const char *text = (*env)->GetStringUTFChars(env, settings, NULL);
    (void) self;
    free(settings_xml);
    settings_xml = strdup(text);
    (*env)->ReleaseStringUTFChars(env, settings, text);
    read_setting(settings_xml, "workload_name", workload_name, sizeof workload_name);
    frames = 0;
    quit_sent = 0;
    first_frame_time = -1.0;
    player_time = 0.0;
}

JNIEXPORT jfloat JNICALL WRAPPER(nativeGetCurrentFps)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return (jfloat) average_fps();
}

JNIEXPORT jfloat JNICALL WRAPPER(nativeGetPlayerTime)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return (jfloat) player_time;
}

JNIEXPORT void JNICALL WRAPPER(nativeTearDown)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    free(settings_xml);
    settings_xml = NULL;
}

JNIEXPORT jboolean JNICALL WRAPPER(nativeTryFileLock)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL WRAPPER(nativeDrawFrame)(JNIEnv *env, jobject self)
{
    return advance(env, self);
}

JNIEXPORT void JNICALL WRAPPER(nativeHandleDrawEvent)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT void JNICALL WRAPPER(nativeOnIdle)(JNIEnv *env, jobject self)
{
    advance(env, self);
}

JNIEXPORT jboolean JNICALL WRAPPER(nativeRequestExit)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL WRAPPER(nativeGetResult)(JNIEnv *env, jobject self)
{
    char xml[256];
    (void) self;
    snprintf(xml, sizeof xml, "<result><primary_result result_type=\"%s\">%.3f</primary_result></result>",
             workload_name, average_fps());
    return (*env)->NewStringUTF(env, xml);
}

JNIEXPORT void JNICALL WRAPPER(nativeRunUnitItests)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
}

JNIEXPORT jboolean JNICALL WRAPPER(nativeIsWorkloadFinished)(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return frames >= FRAMES_PER_WORKLOAD ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL WRAPPER(nativeCue)(JNIEnv *env, jobject self, jfloat time)
{
    (void) env; (void) self; (void) time;
}

JNIEXPORT void JNICALL WRAPPER(nativePlay)(JNIEnv *env, jobject self, jboolean loop)
{
    (void) env; (void) self; (void) loop;
}

JNIEXPORT jstring JNICALL WRAPPER(nativeLicenseKeyToWatermark)(JNIEnv *env, jobject self, jstring key)
{
    (void) self; (void) key;
    return (*env)->NewStringUTF(env, "");
}
