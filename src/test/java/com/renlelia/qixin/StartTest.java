/*
 * Builds the welcome screen and checks that the running application is a JeApplication and that
 * the welcome layout has a background.
 */
package com.renlelia.qixin;

import android.widget.FrameLayout;

import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsAndLauncherShowsWelcome() {
        // setup takes the activity from creation to visible, so its layout is inflated before it
        // is looked up.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof JeApplication);
        FrameLayout layout = (FrameLayout) welcome.findViewById(R.id.welcome_layout);
        assertNotNull(layout.getBackground());
    }
}
