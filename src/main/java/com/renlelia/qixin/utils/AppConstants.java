package com.renlelia.qixin.utils;

import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppConstants {

    public static final List<String> names = new ArrayList<>();
    public static boolean flagOne = false;
    public static boolean flagTwo = false;

    /**
     * codeThree to codeSix restart at 1, so codeThree equals codeOne and codeFour equals codeTwo.
     * These codes cannot be told apart by value alone.
     */
    public static int codeZero = 0;
    public static int codeOne = 1;
    public static int codeTwo = 2;
    public static int codeThree = 1;
    public static int codeFour = 2;
    public static int codeFive = 3;
    public static int codeSix = 4;

    // 字段类型与对应文字资源
    public static final LinkedHashMap<Integer, Integer> hintStrings = new LinkedHashMap<>();

    // 快捷回复菜单项与对应文字资源
    public static final LinkedHashMap<Integer, Integer> menuMessages = new LinkedHashMap<>();

    // XMPP keep-alive interval (ms): normal, and shortened while a conference screen is open
    public static int timeoutMillis = 120000;
    public static int delayMillis = 3000;

    // Message direction: 1 sent by us (also copies from our other resources), 2 received
    public static final int DIRECTION_OUTGOING = 1;
    public static final int DIRECTION_FROM_SELF = 1;
    public static final int DIRECTION_INCOMING = 2;
    public static final int DIRECTION_RECEIVE = 2;

    // Modes of ChatRoomCheckAllActivity (same values as codeFour..codeSix)
    public static final int MODE_PICK_PARTICIPATOR = 2;
    public static final int MODE_ROOM_MEMBERS = 3;
    public static final int MODE_PICK_SESSION_PARTICIPATOR = 4;

    // Intent extra: jid of the contact whose card is opened
    public static final String INTENT_CHAT_PEERJID = "participant";

    static {
        // Keys 3 and 6 share one text. LinkedHashMap iterates in the insertion order below.
        hintStrings.put(3, R.string.mycard_voice);
        hintStrings.put(6, R.string.mycard_voice);
        hintStrings.put(13, R.string.constant_home_en_name);
        hintStrings.put(14, R.string.constant_home_note);
        // Keys are menu item ids, and each maps to the text resource for that reply.
        menuMessages.put(R.id.menu_message_later, R.string.call_message_later);
        menuMessages.put(R.id.menu_message_night, R.string.call_message_night);
        menuMessages.put(R.id.menu_message_right_now, R.string.call_message_right_now);
        menuMessages.put(R.id.menu_message_what, R.string.call_message_what);
    }

}
