package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivezo.hotel.activity.ActivityLoadingHotel;
import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondSplashTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /** After the first run, the second splash asks for the version over NetworkRequest and opens the main screen. */
    @Test
    public void checksTheVersionThenOpensTheMainScreen() throws Exception {
        Host.pastFirstRun("1", "北京", 39.9042, 116.4074);
        Robolectric.buildActivity(ActivityLoadingHotel.class).setup();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) { // its own thread waits about three seconds
            Host.wait(20);
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        }
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(Host.server.actions().contains("app_query_version"));
    }
}
