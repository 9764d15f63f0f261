package com.renlelia.qixin.calls;

import android.content.Intent;
import android.widget.TextView;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.AvailableMinuteActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The remaining call minutes, as cti.<domain> keeps them for the user. The drawer's
 * "available minutes" row exists only in the woqi/yyy flavours (NavigationFragment), so in this
 * flavour the test opens the screen the way that row does (openAvailableMinute).
 */
@RunWith(RobolectricTestRunner.class)
public class MinutesJobTest {

    @Test
    public void showsTheRemainingMinutesPerKindOfCall() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        main.startActivity(new Intent(main, AvailableMinuteActivity.class));
        final AvailableMinuteActivity a = AppSession.await(AvailableMinuteActivity.class, 10000);
        final String minute = a.getString(R.string.minute);
        Steps.waitFor("minutes", () -> ((TextView) a.findViewById(R.id.local_call)).getText().toString()
                .equals("60" + minute), 10000);
        assertEquals("45" + minute, ((TextView) a.findViewById(R.id.national_call)).getText().toString());
        // international calls are not enabled for zhangsan
        assertEquals(a.getString(R.string.acquire_error), ((TextView) a.findViewById(R.id.international_call)).getText().toString());
    }
}
