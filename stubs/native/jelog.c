/*
 * Stand-in for the app's native log library "jelog" (the native methods of
 * com.renlelia.qixin.service.JeLog). Appends one line per call to
 * <dir>/application_log/log.txt, where <dir> is the directory given to JNI_SdcardPath
 * (the same file StoragePaths.applicationLogFile names, which LogFileManager rotates).
 * Levels: v=5 d=4 i=3 w=2 e=1; a line is written when its level <= the log level (default 5).
 * Write type: 0 = file (default), 1 = stderr, 2 = both. Lines before JNI_SdcardPath go to stderr.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <sys/types.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char log_path[4096];
static FILE *log_file;
static ino_t log_inode;
static int log_level = 5;
static int write_type = 0;

static void make_dirs(const char *dir)
{
    char buf[4096];
    size_t i, n = strlen(dir);
    if (n >= sizeof(buf)) return;
    memcpy(buf, dir, n + 1);
    for (i = 1; i < n; i++) {
        if (buf[i] == '/') {
            buf[i] = 0;
            mkdir(buf, 0775);
            buf[i] = '/';
        }
    }
    mkdir(buf, 0775);
}

/* Opens the file again when it is not open yet or was deleted/rotated meanwhile. lock held. */
static FILE *open_log(void)
{
    struct stat st;
    if (!log_path[0]) return NULL;
    if (log_file && (stat(log_path, &st) != 0 || st.st_ino != log_inode)) {
        fclose(log_file);
        log_file = NULL;
    }
    if (!log_file) {
        char dir[4096];
        char *slash;
        strncpy(dir, log_path, sizeof(dir) - 1);
        dir[sizeof(dir) - 1] = 0;
        slash = strrchr(dir, '/');
        if (slash) {
            *slash = 0;
            make_dirs(dir);
        }
        log_file = fopen(log_path, "a");
        if (log_file && fstat(fileno(log_file), &st) == 0) log_inode = st.st_ino;
    }
    return log_file;
}

static void write_line(JNIEnv *env, int level, char letter, jstring jtag, jstring jmsg)
{
    const char *tag, *msg;
    char stamp[64];
    struct timeval tv;
    struct tm tm;
    FILE *f;

    if (level > log_level) return;
    tag = jtag ? (*env)->GetStringUTFChars(env, jtag, NULL) : NULL;
    msg = jmsg ? (*env)->GetStringUTFChars(env, jmsg, NULL) : NULL;

    gettimeofday(&tv, NULL);
    localtime_r(&tv.tv_sec, &tm);
    snprintf(stamp, sizeof(stamp), "%04d-%02d-%02d %02d:%02d:%02d.%03d",
             tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec,
             (int)(tv.tv_usec / 1000));

    pthread_mutex_lock(&lock);
    f = (write_type == 1) ? NULL : open_log();
    if (f) {
        fprintf(f, "%s %c/%s: %s\n", stamp, letter, tag ? tag : "null", msg ? msg : "null");
        fflush(f);
    }
    if (!f || write_type >= 1) {
        fprintf(stderr, "%s %c/%s: %s\n", stamp, letter, tag ? tag : "null", msg ? msg : "null");
    }
    pthread_mutex_unlock(&lock);

    if (tag) (*env)->ReleaseStringUTFChars(env, jtag, tag);
    if (msg) (*env)->ReleaseStringUTFChars(env, jmsg, msg);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1SdcardPath(JNIEnv *env, jclass cls, jstring jpath)
{
    const char *path;
    size_t n;
    if (!jpath) return;
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&lock);
    if (log_file) {
        fclose(log_file);
        log_file = NULL;
    }
    n = strlen(path);
    snprintf(log_path, sizeof(log_path), "%s%sapplication_log/log.txt",
             path, (n > 0 && path[n - 1] == '/') ? "" : "/");
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1v(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    write_line(env, 5, 'V', tag, msg);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1d(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    write_line(env, 4, 'D', tag, msg);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1i(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    write_line(env, 3, 'I', tag, msg);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1w(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    write_line(env, 2, 'W', tag, msg);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1e(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    write_line(env, 1, 'E', tag, msg);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1close(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (log_file) {
        fclose(log_file);
        log_file = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_JNI_1fflush(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (log_file) fflush(log_file);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_setLogLevel(JNIEnv *env, jclass cls, jint level)
{
    log_level = level;
}

JNIEXPORT jint JNICALL Java_com_renlelia_qixin_service_JeLog_getLogLevel(JNIEnv *env, jclass cls)
{
    return log_level;
}

JNIEXPORT void JNICALL Java_com_renlelia_qixin_service_JeLog_setLogWriteType(JNIEnv *env, jclass cls, jint type)
{
    write_type = type;
}
