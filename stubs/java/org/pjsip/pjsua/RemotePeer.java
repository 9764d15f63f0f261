// Part of the stand-in for the native SIP engine (stubs/native/ntxsip.c), not of pjsip: the far
// end of the stand-in's calls, for tests and demos. Needs libntxsip loaded (JeApplication does).
package org.pjsip.pjsua;

public final class RemotePeer {

    private RemotePeer() {
    }

    /** Places a call from `from` to the first registered account; the call id, or -1. */
    public static native int incomingCall(String from);

    /**
     * Same with the INVITE's extension header (onIncomingCallWithExt), as the conference server
     * calls the chairman's SIP phone: ext "meet=<chairman's SIP account>".
     */
    public static native int incomingCallWithExt(String from, String ext);

    /** The far end answers an outgoing call. */
    public static native boolean answer(int cid);

    /** The far end rejects an outgoing call with a SIP code (486/603 rejected, 480 unavailable). */
    public static native boolean reject(int cid, int code);

    /** The far end hangs up (or cancels an unanswered incoming call). */
    public static native boolean hangup(int cid);

    /** Whether outgoing calls are answered by themselves after 1.5 s (default true). */
    public static native void setAnswers(boolean answers);
}
