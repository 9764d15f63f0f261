package com.renlelia.qixin.calls;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.PhoneNum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.CtiPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 30: a voice conference created with members, controlled (mute all), ended and kept in the
 * history, through the logged-in service's conference manager (the calls ConfOperationActivity makes);
 * a user without the conference privilege is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobTest {

    static ConfMemberInfo member(String user, String sip, String phone, String name) {
        ConfMemberInfo m = new ConfMemberInfo();
        m.setJid(user + "@xyjt.local");
        m.setSip(sip);
        m.setPhone(new PhoneNum(phone, 1));
        m.setName(name);
        m.setMail(user + "@xyjt.local");
        return m;
    }

    static ConferenceProperty conference(String title) {
        List<ConfMemberInfo> list = new ArrayList<ConfMemberInfo>();
        list.add(member("zhangsan", "8001", "13800000001", "张三"));
        list.add(member("lisi", "8002", "13800000002", "李四"));
        list.add(member("wangwu", "8003", "13800000003", "王五"));
        ConferenceProperty p = new ConferenceProperty();
        p.setConfTitle(title);
        p.setConfType(0);
        p.setCallType(0);
        p.setMemberCount(list.size());
        p.setListMemberInfo(list);
        p.setStartTime(new java.text.SimpleDateFormat("yyyyMMdd00HHmm").format(new java.util.Date()));
        p.setStartNowTime(String.valueOf(System.currentTimeMillis()));
        return p;
    }

    @Test
    public void createsControlsEndsAndKeepsAConference() throws Exception {
        AppSession.loginAs("zhangsan", "zs123456");
        final ConferenceManager cm = Steps.core().conferenceManager;
        cm.makeConference(conference("周会"));
        final String sn = cm.getConfSN();
        assertNotNull(sn);
        final CtiPart.Conf conf = CtiPart.running.conferences.get(sn);
        // the PBX reaches every member's phone
        Steps.waitFor("members in", () -> {
            for (CtiPart.Member m : conf.members) {
                if (m.state != CtiPart.M_IN) {
                    return false;
                }
            }
            return true;
        }, 10000);
        ConferenceProperty seen = cm.getConfMembers(sn, "8001", 1);
        assertEquals(3, seen.getListMemberInfo().size());

        assertTrue(cm.advancedConfCtrl(0)); // mute all
        for (CtiPart.Member m : conf.members) {
            assertEquals(m.sipAccount, m.sipAccount.equals("8001") ? CtiPart.R_CHAIR : CtiPart.R_MUTED, m.role);
        }
        assertTrue(cm.finishConference(sn));
        Steps.waitFor("in the history", () -> cm.isLocalConfSerialExit(sn), 10000);
    }

    @Test
    public void aUserWithoutTheConferencePrivilegeIsRefused() throws Exception {
        AppSession.loginAs("lisi", "ls123456");
        ConferenceManager cm = Steps.core().conferenceManager;
        cm.setConfSN(null);
        cm.makeConference(conference("评审"));
        assertTrue(cm.getConfSN() == null || cm.getConfSN().isEmpty());
        assertEquals(Steps.core().getString(com.renlelia.xyjt.R.string.conference_no_privilege_fail), cm.getResultMessage());
        assertFalse(cm.finishConference("no-such-conference"));
    }
}
