/*
 * Stand-in for the app's native SIP engine "ntxsip" (pjsua underneath; the native methods of
 * com.renlelia.qixin.pjsip.NativeSipPhone). No network and no audio: accounts and calls live in
 * memory and go through pjsip's states, status codes and the NativeSipPhone callbacks.
 *
 * Values as pjsip has them: call states PJSIP_INV_STATE NULL=0 CALLING=1 INCOMING=2 EARLY=3
 * CONNECTING=4 CONFIRMED=5 DISCONNECTED=6; roles PJSIP_ROLE UAC=0 UAS=1; pjsua calls return 0 on
 * success; an account index or call id is >= 0, -1 on failure.
 * Callbacks (NativeSipPhone.onRegStateChanged(code, expires), onCallout, onCalleeRinging, ...)
 * are delivered later, like pjsip's: each is a timer scheduled through
 * NativeSipPhone.timer_schedule_wrapper. JNI_Init hands the callback object of the running
 * org.pjsip.pjsua.TimerWrapper to NativeSipPhone.setCallbackObject; TimerWrapper runs the timer
 * on the main looper and calls back (TimerWrapper.fire, same as JNI_pj_timer_fire). Without a
 * timer service the event is delivered at once.
 * Registration: 200 with expires 300 when the account has a server and a user, else 401/502;
 * unregistration reports (200, 0). Incoming calls are framed by onRegStateChanged(498, 1)
 * and, when any call ends, (498, 0), as the Java side reads them.
 * An outgoing call rings (180) after 100 ms and is answered (200) by the far end after 1500 ms
 * unless org.pjsip.pjsua.RemotePeer (the stand-in's far end) turned that off; RemotePeer can also
 * place an incoming call, answer, reject or hang up from the far end.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ACC 8
#define MAX_CALLS 4
#define MAX_EVENTS 64
#define STR 256

enum { ST_NULL, ST_CALLING, ST_INCOMING, ST_EARLY, ST_CONNECTING, ST_CONFIRMED, ST_DISCONNECTED };
enum { ROLE_UAC, ROLE_UAS };

enum {
    EV_REG,           /* onRegStateChanged(code, arg) */
    EV_CALLOUT,       /* onCallout */
    EV_RINGING,       /* far end rings: EARLY, 180, onCalleeRinging */
    EV_FAR_ANSWER,    /* far end answers: CONFIRMED, 200, onCallConnected */
    EV_CONNECTED,     /* local answer done: onCallConnected */
    EV_INCOMING,      /* onRegStateChanged(498, 1), onIncomingCall */
    EV_HOLDING,       /* onHolding */
    EV_PLAY_DONE,     /* onPlayFileDone */
    EV_END            /* call ended: callback named by code, then onRegStateChanged(498, 0) */
};

/* which callback an EV_END calls */
enum { END_HANGUP, END_CALL_END, END_REJECTED, END_UNAVAILABLE, END_TERMINATED, END_ELSE };

typedef struct {
    int used;
    char server[STR], mobile[STR], user[STR], passwd[STR];
    int registered;
    int status;         /* last registration status code, 0 before the first */
    int last_call_status;
} account_t;

typedef struct {
    int state;
    int role;
    int acc;
    int held;
    int last_status;
    int pending;        /* events not yet delivered */
    char local[STR], remote[STR];
    char ext[STR];      /* the INVITE's extension header (conference legs: "meet=<chairman>"), or "" */
} call_t;

typedef struct {
    int used;
    int id;
    int type;
    int cid;
    int code;
    int arg;
} event_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass phone_class;      /* global ref to NativeSipPhone */
static int inited;
static int ice_enabled, rtcp_enabled;
static int sbc_transport;
static char sbc_server[STR];
static int proxy_count;
static char proxies[4][STR];
static int write_log;
static char sdcard_path[STR];
static float tx_level[8], rx_level[8];
static int far_end_answers = 1;
static account_t accs[MAX_ACC];
static call_t calls[MAX_CALLS];
static event_t events[MAX_EVENTS];
static int next_event_id = 1;

static void copy_jstring(JNIEnv *env, jstring js, char *out)
{
    const char *s;
    out[0] = 0;
    if (!js) return;
    s = (*env)->GetStringUTFChars(env, js, NULL);
    strncpy(out, s, STR - 1);
    out[STR - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, js, s);
}

static int valid_acc(int acc) { return acc >= 0 && acc < MAX_ACC && accs[acc].used; }
static int valid_call(int cid) { return cid >= 0 && cid < MAX_CALLS && calls[cid].state != ST_NULL; }
static int active(int cid) { return valid_call(cid) && calls[cid].state != ST_DISCONNECTED; }

static void call_static(JNIEnv *env, const char *name, const char *sig, int a, int b, int nargs)
{
    jmethodID m;
    if (!phone_class) return;
    m = (*env)->GetStaticMethodID(env, phone_class, name, sig);
    if (!m) {
        (*env)->ExceptionClear(env);
        return;
    }
    if (nargs == 2)
        (*env)->CallStaticVoidMethod(env, phone_class, m, (jint)a, (jint)b);
    else
        (*env)->CallStaticVoidMethod(env, phone_class, m, (jint)a);
}

static void deliver(JNIEnv *env, event_t ev);

/* Hands the running org.pjsip.pjsua.TimerWrapper's callback object to
   NativeSipPhone.setCallbackObject; 0 when there is one. */
static int register_timer_callback(JNIEnv *env)
{
    jclass tw;
    jmethodID get, set;
    jobject cb;
    if (!phone_class) return -1;
    tw = (*env)->FindClass(env, "org/pjsip/pjsua/TimerWrapper");
    if (!tw) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    get = (*env)->GetStaticMethodID(env, tw, "callback", "()Lorg/pjsip/pjsua/a;");
    set = (*env)->GetStaticMethodID(env, phone_class, "setCallbackObject", "(Lorg/pjsip/pjsua/a;)V");
    if (!get || !set) {
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, tw);
        return -1;
    }
    cb = (*env)->CallStaticObjectMethod(env, tw, get);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        cb = NULL;
    }
    if (cb) {
        (*env)->CallStaticVoidMethod(env, phone_class, set, cb);
        (*env)->DeleteLocalRef(env, cb);
    }
    (*env)->DeleteLocalRef(env, tw);
    return cb ? 0 : -1;
}

/* NativeSipPhone.on_setup_audio(false) / on_teardown_audio() */
static void call_audio(JNIEnv *env, const char *name, const char *sig)
{
    jmethodID m;
    if (!phone_class) return;
    m = (*env)->GetStaticMethodID(env, phone_class, name, sig);
    if (!m) {
        (*env)->ExceptionClear(env);
        return;
    }
    if (sig[1] == 'Z')
        (*env)->CallStaticVoidMethod(env, phone_class, m, JNI_FALSE);
    else
        (*env)->CallStaticVoidMethod(env, phone_class, m);
}

static int any_confirmed(void)
{
    int i, n = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_CALLS; i++)
        if (calls[i].state == ST_CONFIRMED) n++;
    pthread_mutex_unlock(&lock);
    return n;
}

/* Queues an event and asks the Java side for a timer; delivers it at once when there is none. */
static void post_event(JNIEnv *env, int type, int cid, int code, int arg, int delay_ms)
{
    int i, id = -1, ret = -1;
    event_t ev;
    jmethodID m;

    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_EVENTS; i++) {
        if (!events[i].used) {
            id = next_event_id++;
            events[i].used = 1;
            events[i].id = id;
            events[i].type = type;
            events[i].cid = cid;
            events[i].code = code;
            events[i].arg = arg;
            if (cid >= 0 && cid < MAX_CALLS) calls[cid].pending++;
            ev = events[i];
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (id < 0) return;

    if (phone_class) {
        m = (*env)->GetStaticMethodID(env, phone_class, "timer_schedule_wrapper", "(III)I");
        if (m) {
            ret = (*env)->CallStaticIntMethod(env, phone_class, m, (jint)id, (jint)0, (jint)delay_ms);
            /* no (live) timer service registered yet: look for one and try once more */
            if (ret != 0 && !(*env)->ExceptionCheck(env) && register_timer_callback(env) == 0)
                ret = (*env)->CallStaticIntMethod(env, phone_class, m, (jint)id, (jint)0, (jint)delay_ms);
        } else {
            (*env)->ExceptionClear(env);
        }
        if ((*env)->ExceptionCheck(env)) return;
    }
    if (ret != 0) {
        /* no timer: deliver now */
        pthread_mutex_lock(&lock);
        for (i = 0; i < MAX_EVENTS; i++) {
            if (events[i].used && events[i].id == id) {
                events[i].used = 0;
                break;
            }
        }
        pthread_mutex_unlock(&lock);
        if (i < MAX_EVENTS) deliver(env, ev);
    }
}

/* marks the call ended; lock held. The caller posts EV_END after unlocking. */
static void end_call(int cid, int status)
{
    calls[cid].state = ST_DISCONNECTED;
    calls[cid].held = 0;
    calls[cid].last_status = status;
    if (valid_acc(calls[cid].acc)) accs[calls[cid].acc].last_call_status = status;
}

static void deliver(JNIEnv *env, event_t ev)
{
    int cid = ev.cid, go = 1;
    static const char *end_names[] = {
        "onHangup", "onCallEnd", "onCalleeRejected", "onCalleeTemporarilyUnavailable",
        "onCallerRequestTerminated", "onCallDisconnElse"
    };

    pthread_mutex_lock(&lock);
    if (cid >= 0 && cid < MAX_CALLS && calls[cid].pending > 0) calls[cid].pending--;
    if (ev.type == EV_RINGING) {
        go = valid_call(cid) && calls[cid].state == ST_CALLING;
        if (go) {
            calls[cid].state = ST_EARLY;
            calls[cid].last_status = 180;
        }
    } else if (ev.type == EV_FAR_ANSWER) {
        go = valid_call(cid) && (calls[cid].state == ST_CALLING || calls[cid].state == ST_EARLY);
        if (go) {
            calls[cid].state = ST_CONFIRMED;
            calls[cid].last_status = 200;
            if (valid_acc(calls[cid].acc)) accs[calls[cid].acc].last_call_status = 200;
        }
    }
    pthread_mutex_unlock(&lock);
    if (!go) return;

    switch (ev.type) {
    case EV_REG:
        call_static(env, "onRegStateChanged", "(II)V", ev.code, ev.arg, 2);
        break;
    case EV_CALLOUT:
        call_static(env, "onCallout", "(I)V", cid, 0, 1);
        break;
    case EV_RINGING:
        call_static(env, "onCalleeRinging", "(I)V", cid, 0, 1);
        break;
    case EV_FAR_ANSWER:
    case EV_CONNECTED:
        call_audio(env, "on_setup_audio", "(Z)V");
        if (!(*env)->ExceptionCheck(env)) call_static(env, "onCallConnected", "(I)V", cid, 0, 1);
        break;
    case EV_INCOMING:
        call_static(env, "onRegStateChanged", "(II)V", 498, 1, 2);
        if ((*env)->ExceptionCheck(env)) break;
        if (valid_call(cid) && calls[cid].ext[0]) {
            jmethodID m = (*env)->GetStaticMethodID(env, phone_class, "onIncomingCallWithExt", "(ILjava/lang/String;)V");
            if (m) (*env)->CallStaticVoidMethod(env, phone_class, m, (jint)cid, (*env)->NewStringUTF(env, calls[cid].ext));
        } else {
            call_static(env, "onIncomingCall", "(I)V", cid, 0, 1);
        }
        break;
    case EV_HOLDING:
        call_static(env, "onHolding", "(I)V", cid, 0, 1);
        break;
    case EV_PLAY_DONE:
        call_static(env, "onPlayFileDone", "(I)V", cid, 0, 1);
        break;
    case EV_END:
        if (!any_confirmed()) call_audio(env, "on_teardown_audio", "()V");
        if (!(*env)->ExceptionCheck(env) && ev.code >= 0 && ev.code <= END_ELSE)
            call_static(env, end_names[ev.code], "(I)V", cid, 0, 1);
        if (!(*env)->ExceptionCheck(env)) call_static(env, "onRegStateChanged", "(II)V", 498, 0, 2);
        break;
    }
}

/* pjsip reports both ends of a call as SIP URIs (sip:user@server), as the Java side parses them */
static void sip_uri(char *out, const char *user, const char *server)
{
    if (strncmp(user, "sip:", 4) == 0 || strchr(user, '<') || !server[0]) snprintf(out, STR, "%s", user);
    else snprintf(out, STR, "sip:%s@%s", user, server);
}

/* a free call slot, or -1; lock held */
static int new_call(int acc, int role, const char *local, const char *remote)
{
    int i, n = 0;
    for (i = 0; i < MAX_CALLS; i++)
        if (active(i)) n++;
    if (n >= MAX_CALLS) return -1;
    for (i = 0; i < MAX_CALLS; i++) {
        if ((calls[i].state == ST_NULL || calls[i].state == ST_DISCONNECTED) && calls[i].pending == 0) {
            memset(&calls[i], 0, sizeof(calls[i]));
            calls[i].state = role == ROLE_UAC ? ST_CALLING : ST_INCOMING;
            calls[i].role = role;
            calls[i].acc = acc;
            sip_uri(calls[i].local, local, accs[acc].server);
            sip_uri(calls[i].remote, remote, accs[acc].server);
            return i;
        }
    }
    return -1;
}

static int add_account(JNIEnv *env, jstring server, jstring mobile, jstring user, jstring passwd)
{
    int i;
    account_t a;
    memset(&a, 0, sizeof(a));
    copy_jstring(env, server, a.server);
    copy_jstring(env, mobile, a.mobile);
    copy_jstring(env, user, a.user);
    copy_jstring(env, passwd, a.passwd);
    a.used = 1;
    pthread_mutex_lock(&lock);
    if (!inited) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    for (i = 0; i < MAX_ACC; i++) {
        if (!accs[i].used) {
            accs[i] = a;
            pthread_mutex_unlock(&lock);
            return i;
        }
    }
    pthread_mutex_unlock(&lock);
    return -1;
}

/* registers or unregisters; the result comes through onRegStateChanged */
static int set_registration(JNIEnv *env, int acc, int renew)
{
    int code, expires;
    pthread_mutex_lock(&lock);
    if (!inited || !valid_acc(acc)) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    if (renew) {
        if (!accs[acc].server[0]) code = 502;
        else if (!accs[acc].user[0]) code = 401;
        else code = 200;
        accs[acc].registered = code == 200;
        expires = code == 200 ? 300 : -1;
    } else {
        accs[acc].registered = 0;
        code = 200;
        expires = 0;
    }
    accs[acc].status = code;
    pthread_mutex_unlock(&lock);
    post_event(env, EV_REG, -1, code, expires, 50);
    return 0;
}

/* ------------------------------------------------------------------ NativeSipPhone */

#define FN(name) Java_com_renlelia_qixin_pjsip_NativeSipPhone_##name

JNIEXPORT jboolean JNICALL FN(JNI_1Init)(JNIEnv *env, jobject thiz, jobject service, jstring sbc)
{
    jclass c = (*env)->GetObjectClass(env, thiz);
    pthread_mutex_lock(&lock);
    if (!phone_class) phone_class = (*env)->NewGlobalRef(env, c);
    inited = 1;
    pthread_mutex_unlock(&lock);
    register_timer_callback(env);
    pthread_mutex_lock(&lock);
    if (sbc && (*env)->GetStringUTFLength(env, sbc) > 0) copy_jstring(env, sbc, sbc_server);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(JNI_1IsInited)(JNIEnv *env, jobject thiz)
{
    return inited ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(JNI_1Destroy)(JNIEnv *env, jobject thiz)
{
    int i;
    jmethodID m = phone_class ? (*env)->GetStaticMethodID(env, phone_class, "timer_cancel_wrapper", "(II)I") : NULL;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_EVENTS; i++) {
        if (events[i].used) {
            events[i].used = 0;
            if (m) {
                pthread_mutex_unlock(&lock);
                (*env)->CallStaticIntMethod(env, phone_class, m, (jint)events[i].id, (jint)0);
                pthread_mutex_lock(&lock);
            }
        }
    }
    memset(accs, 0, sizeof(accs));
    memset(calls, 0, sizeof(calls));
    proxy_count = 0;
    inited = 0;
    pthread_mutex_unlock(&lock);
    if (!m && phone_class) (*env)->ExceptionClear(env);
}

JNIEXPORT jint JNICALL FN(JNI_1addAcc)(JNIEnv *env, jobject thiz, jstring server, jstring mobile, jstring user, jstring passwd)
{
    return add_account(env, server, mobile, user, passwd);
}

JNIEXPORT jint JNICALL FN(JNI_1RegAcc)(JNIEnv *env, jobject thiz, jstring server, jstring mobile, jstring user, jstring passwd)
{
    int acc = add_account(env, server, mobile, user, passwd);
    if (acc >= 0) set_registration(env, acc, 1);
    return acc;
}

JNIEXPORT jint JNICALL FN(JNI_1UnregAcc)(JNIEnv *env, jobject thiz, jint acc)
{
    pthread_mutex_lock(&lock);
    if (!valid_acc(acc)) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    memset(&accs[acc], 0, sizeof(accs[acc]));
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jboolean JNICALL FN(JNI_1ModifyAcc)(JNIEnv *env, jobject thiz, jint acc, jstring server)
{
    int reg;
    pthread_mutex_lock(&lock);
    if (!valid_acc(acc)) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    copy_jstring(env, server, accs[acc].server);
    reg = accs[acc].registered;
    pthread_mutex_unlock(&lock);
    if (reg) set_registration(env, acc, 1);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(JNI_1SetRegistration)(JNIEnv *env, jobject thiz, jint acc, jboolean renew)
{
    return set_registration(env, acc, renew);
}

JNIEXPORT jint JNICALL FN(JNI_1GetAccCount)(JNIEnv *env, jobject thiz)
{
    int i, n = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_ACC; i++)
        if (accs[i].used) n++;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL FN(JNI_1GetAccStatusCode)(JNIEnv *env, jobject thiz, jint acc)
{
    int code;
    pthread_mutex_lock(&lock);
    code = valid_acc(acc) ? accs[acc].status : -1;
    pthread_mutex_unlock(&lock);
    return code;
}

JNIEXPORT jint JNICALL FN(JNI_1GetLastCallStatusCode)(JNIEnv *env, jobject thiz, jint acc)
{
    int code;
    pthread_mutex_lock(&lock);
    code = valid_acc(acc) ? accs[acc].last_call_status : -1;
    pthread_mutex_unlock(&lock);
    return code;
}

JNIEXPORT jint JNICALL FN(JNI_1GetInCallCount)(JNIEnv *env, jobject thiz)
{
    int i, n = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_CALLS; i++)
        if (active(i)) n++;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL FN(JNI_1MakeCall)(JNIEnv *env, jobject thiz, jint acc, jstring who)
{
    char remote[STR];
    int cid, answers;
    copy_jstring(env, who, remote);
    pthread_mutex_lock(&lock);
    if (!inited || !valid_acc(acc) || !accs[acc].registered || !remote[0]) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    cid = new_call(acc, ROLE_UAC, accs[acc].mobile[0] ? accs[acc].mobile : accs[acc].user, remote);
    answers = far_end_answers;
    pthread_mutex_unlock(&lock);
    if (cid < 0) return -1;
    post_event(env, EV_CALLOUT, cid, 0, 0, 0);
    post_event(env, EV_RINGING, cid, 0, 0, 100);
    if (answers) post_event(env, EV_FAR_ANSWER, cid, 0, 0, 1500);
    return cid;
}

JNIEXPORT jboolean JNICALL FN(JNI_1AnswerCall)(JNIEnv *env, jobject thiz, jint cid)
{
    pthread_mutex_lock(&lock);
    if (!active(cid) || calls[cid].role != ROLE_UAS
            || (calls[cid].state != ST_INCOMING && calls[cid].state != ST_EARLY)) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    calls[cid].state = ST_CONFIRMED;
    calls[cid].last_status = 200;
    if (valid_acc(calls[cid].acc)) accs[calls[cid].acc].last_call_status = 200;
    pthread_mutex_unlock(&lock);
    post_event(env, EV_CONNECTED, cid, 0, 0, 50);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(JNI_1RejectCall)(JNIEnv *env, jobject thiz, jint cid, jint code)
{
    pthread_mutex_lock(&lock);
    if (!active(cid) || calls[cid].state == ST_CONFIRMED) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    /* small numbers are the app's reasons; the answer sent is 486 Busy Here */
    end_call(cid, code >= 300 && code < 700 ? code : 486);
    pthread_mutex_unlock(&lock);
    post_event(env, EV_END, cid, END_HANGUP, 0, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(JNI_1HangupCall)(JNIEnv *env, jobject thiz, jint cid)
{
    int status;
    pthread_mutex_lock(&lock);
    if (!active(cid)) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    /* a caller cancelling before the answer gets 487 Request Terminated */
    status = calls[cid].state == ST_CONFIRMED ? 200 : (calls[cid].role == ROLE_UAC ? 487 : 603);
    end_call(cid, status);
    pthread_mutex_unlock(&lock);
    post_event(env, EV_END, cid, END_HANGUP, 0, 0);
    return JNI_TRUE;
}

static jboolean hold(JNIEnv *env, int cid)
{
    pthread_mutex_lock(&lock);
    if (!active(cid) || calls[cid].state != ST_CONFIRMED) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    calls[cid].held = 1;
    pthread_mutex_unlock(&lock);
    post_event(env, EV_HOLDING, cid, 0, 0, 50);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(JNI_1HoldCall)(JNIEnv *env, jobject thiz, jint cid)
{
    return hold(env, cid);
}

JNIEXPORT jboolean JNICALL FN(JNI_1HoldCallWithReason)(JNIEnv *env, jobject thiz, jint cid, jint reason)
{
    return hold(env, cid);
}

JNIEXPORT jboolean JNICALL FN(JNI_1UnholdCall)(JNIEnv *env, jobject thiz, jint cid)
{
    jboolean ok;
    pthread_mutex_lock(&lock);
    ok = active(cid) && calls[cid].held;
    if (ok) calls[cid].held = 0;
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean transfer(JNIEnv *env, int cid, int other)
{
    pthread_mutex_lock(&lock);
    if (!active(cid) || calls[cid].state != ST_CONFIRMED || (other >= 0 && !active(other))) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    /* the far end takes the transfer (202 Accepted) and the call here ends */
    end_call(cid, 202);
    if (other >= 0) end_call(other, 202);
    pthread_mutex_unlock(&lock);
    post_event(env, EV_END, cid, END_CALL_END, 0, 100);
    if (other >= 0) post_event(env, EV_END, other, END_CALL_END, 0, 100);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(JNI_1BlindXfer)(JNIEnv *env, jobject thiz, jint cid, jstring to)
{
    char dest[STR];
    copy_jstring(env, to, dest);
    if (!dest[0]) return JNI_FALSE;
    return transfer(env, cid, -1);
}

JNIEXPORT jboolean JNICALL FN(JNI_1ConsultXfer)(JNIEnv *env, jobject thiz, jint cid, jint other)
{
    if (other == cid) return JNI_FALSE;
    return transfer(env, cid, other);
}

JNIEXPORT jboolean JNICALL FN(JNI_1SendDtmf)(JNIEnv *env, jobject thiz, jint cid, jstring digits)
{
    char d[STR];
    size_t i;
    jboolean ok;
    copy_jstring(env, digits, d);
    for (i = 0; d[i]; i++)
        if (!strchr("0123456789*#ABCDabcd", d[i])) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    ok = d[0] && active(cid) && calls[cid].state == ST_CONFIRMED;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL FN(JNI_1PlayFile)(JNIEnv *env, jobject thiz, jint cid, jstring file)
{
    char path[STR];
    FILE *f;
    int ok;
    copy_jstring(env, file, path);
    f = path[0] ? fopen(path, "rb") : NULL;
    if (!f) return JNI_FALSE;
    fclose(f);
    pthread_mutex_lock(&lock);
    ok = active(cid);
    pthread_mutex_unlock(&lock);
    if (!ok) return JNI_FALSE;
    post_event(env, EV_PLAY_DONE, cid, 0, 0, 100);
    return JNI_TRUE;
}

static jstring call_string(JNIEnv *env, int cid, int local)
{
    char s[STR];
    pthread_mutex_lock(&lock);
    s[0] = 0;
    if (valid_call(cid)) strcpy(s, local ? calls[cid].local : calls[cid].remote);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jstring JNICALL FN(JNI_1GetLocalTel)(JNIEnv *env, jobject thiz, jint cid)
{
    return call_string(env, cid, 1);
}

JNIEXPORT jstring JNICALL FN(JNI_1GetRemoteTel)(JNIEnv *env, jobject thiz, jint cid)
{
    return call_string(env, cid, 0);
}

JNIEXPORT jint JNICALL FN(JNI_1GetCallState)(JNIEnv *env, jobject thiz, jint cid)
{
    int s;
    pthread_mutex_lock(&lock);
    s = (cid >= 0 && cid < MAX_CALLS) ? calls[cid].state : -1;
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jint JNICALL FN(JNI_1GetCallRole)(JNIEnv *env, jobject thiz, jint cid)
{
    int r;
    pthread_mutex_lock(&lock);
    r = valid_call(cid) ? calls[cid].role : -1;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL FN(JNI_1ConfAdjustTxLevel)(JNIEnv *env, jobject thiz, jint port, jfloat level)
{
    if (port < 0 || port >= 8 || level < 0) return -1;
    tx_level[port] = level;
    return 0;
}

JNIEXPORT jint JNICALL FN(JNI_1ConfAdjustRxLevel)(JNIEnv *env, jobject thiz, jint port, jfloat level)
{
    if (port < 0 || port >= 8 || level < 0) return -1;
    rx_level[port] = level;
    return 0;
}

JNIEXPORT void JNICALL FN(JNI_1EnableICE)(JNIEnv *env, jobject thiz, jboolean enable, jboolean rtcp)
{
    ice_enabled = enable;
    rtcp_enabled = rtcp;
}

JNIEXPORT void JNICALL FN(JNI_1SetSBC)(JNIEnv *env, jobject thiz, jint transport, jstring server)
{
    pthread_mutex_lock(&lock);
    sbc_transport = transport;
    copy_jstring(env, server, sbc_server);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(JNI_1AddOutboundProxy)(JNIEnv *env, jobject thiz, jstring url)
{
    pthread_mutex_lock(&lock);
    if (proxy_count < 4) copy_jstring(env, url, proxies[proxy_count++]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(JNI_1RemoveAllOutboundProxy)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    proxy_count = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(JNI_1GetCallDump)(JNIEnv *env, jclass cls, jint cid)
{
    char s[4 * STR];
    static const char *names[] = { "NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNECTED" };
    pthread_mutex_lock(&lock);
    if (valid_call(cid))
        snprintf(s, sizeof(s), "Call %d: %s, state %s, last status %d%s, local %s, remote %s, no media",
                 cid, calls[cid].role == ROLE_UAC ? "outgoing" : "incoming", names[calls[cid].state],
                 calls[cid].last_status, calls[cid].held ? " (on hold)" : "", calls[cid].local, calls[cid].remote);
    else
        snprintf(s, sizeof(s), "Call %d: no such call", cid);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT void JNICALL FN(JNI_1SetWriteLogFile)(JNIEnv *env, jclass cls, jboolean enable)
{
    write_log = enable;
}

JNIEXPORT void JNICALL FN(JNI_1SdcardPath)(JNIEnv *env, jclass cls, jstring path)
{
    pthread_mutex_lock(&lock);
    copy_jstring(env, path, sdcard_path);
    pthread_mutex_unlock(&lock);
}

/* no media, so the network quality is always the best grade (5) for an active call */
JNIEXPORT jint JNICALL FN(JNI_1GetVoipNetQuality)(JNIEnv *env, jclass cls, jint cid)
{
    int q;
    pthread_mutex_lock(&lock);
    q = active(cid) ? 5 : 0;
    pthread_mutex_unlock(&lock);
    return q;
}

static void fire(JNIEnv *env, jint id)
{
    int i;
    event_t ev;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_EVENTS; i++) {
        if (events[i].used && events[i].id == id) {
            ev = events[i];
            events[i].used = 0;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (i < MAX_EVENTS) deliver(env, ev);
}

JNIEXPORT void JNICALL FN(JNI_1pj_1timer_1fire)(JNIEnv *env, jclass cls, jint id)
{
    fire(env, id);
}

/* the stand-in TimerWrapper's own way back in */
JNIEXPORT void JNICALL Java_org_pjsip_pjsua_TimerWrapper_fire(JNIEnv *env, jclass cls, jint id)
{
    fire(env, id);
}

/* ------------------------------------------------------------------ org.pjsip.pjsua.RemotePeer */

#define PEER(name) Java_org_pjsip_pjsua_RemotePeer_##name

static jint incoming(JNIEnv *env, jstring from, jstring ext);

JNIEXPORT jint JNICALL PEER(incomingCall)(JNIEnv *env, jclass cls, jstring from)
{
    return incoming(env, from, NULL);
}

JNIEXPORT jint JNICALL PEER(incomingCallWithExt)(JNIEnv *env, jclass cls, jstring from, jstring ext)
{
    return incoming(env, from, ext);
}

static jint incoming(JNIEnv *env, jstring from, jstring ext)
{
    char remote[STR], x[STR];
    int i, acc = -1, cid;
    copy_jstring(env, from, remote);
    copy_jstring(env, ext, x);
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_ACC; i++) {
        if (accs[i].used && accs[i].registered) {
            acc = i;
            break;
        }
    }
    if (!inited || acc < 0) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    cid = new_call(acc, ROLE_UAS, accs[acc].mobile[0] ? accs[acc].mobile : accs[acc].user, remote);
    if (cid >= 0) snprintf(calls[cid].ext, STR, "%s", x);
    pthread_mutex_unlock(&lock);
    if (cid >= 0) post_event(env, EV_INCOMING, cid, 0, 0, 0);
    return cid;
}

JNIEXPORT jboolean JNICALL PEER(answer)(JNIEnv *env, jclass cls, jint cid)
{
    jboolean ok;
    pthread_mutex_lock(&lock);
    ok = active(cid) && calls[cid].role == ROLE_UAC && calls[cid].state != ST_CONFIRMED;
    pthread_mutex_unlock(&lock);
    if (ok) post_event(env, EV_FAR_ANSWER, cid, 0, 0, 0);
    return ok;
}

JNIEXPORT jboolean JNICALL PEER(reject)(JNIEnv *env, jclass cls, jint cid, jint code)
{
    int how;
    pthread_mutex_lock(&lock);
    if (!active(cid) || calls[cid].role != ROLE_UAC || calls[cid].state == ST_CONFIRMED) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    how = (code == 486 || code == 603) ? END_REJECTED : code == 480 ? END_UNAVAILABLE : END_ELSE;
    end_call(cid, code);
    pthread_mutex_unlock(&lock);
    post_event(env, EV_END, cid, how, 0, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL PEER(hangup)(JNIEnv *env, jclass cls, jint cid)
{
    int how;
    pthread_mutex_lock(&lock);
    if (!active(cid)) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    /* a confirmed call ends; an unanswered incoming call is cancelled (487); an unanswered
       outgoing call finds the far end unavailable (480) */
    if (calls[cid].state == ST_CONFIRMED) {
        how = END_CALL_END;
        end_call(cid, 200);
    } else if (calls[cid].role == ROLE_UAS) {
        how = END_TERMINATED;
        end_call(cid, 487);
    } else {
        how = END_UNAVAILABLE;
        end_call(cid, 480);
    }
    pthread_mutex_unlock(&lock);
    post_event(env, EV_END, cid, how, 0, 0);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL PEER(setAnswers)(JNIEnv *env, jclass cls, jboolean answers)
{
    far_end_answers = answers;
}
