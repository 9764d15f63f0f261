package com.renlelia.qixin.calls;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.service.Participator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CtiPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A server callback call. No screen of the first commit calls ConferenceManager.callBack, so
 * this goes through the logged-in service's conference manager, the way the call-log screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackJobTest {

    @Test
    public void thePbxCallsTheUserBackAndRefusesABadNumber() throws Exception {
        AppSession.loginAs("zhangsan", "zs123456");
        int before = CtiPart.running.callbacks.size();
        assertTrue(Steps.core().conferenceManager.callBack("",
                new Participator("8001", "138-0000-0001", "张三", "zhangsan@xyjt.local", "")));
        assertEquals(before + 1, CtiPart.running.callbacks.size());
        CtiPart.Callback cb = CtiPart.running.callbacks.get(before);
        assertEquals("zhangsan", cb.user);
        assertEquals("13800000001", cb.phone);

        // no number to call back: the server refuses and nothing is called
        assertFalse(Steps.core().conferenceManager.callBack("", new Participator("8001", "", "张三", "", "")));
        assertEquals(before + 1, CtiPart.running.callbacks.size());
    }
}
