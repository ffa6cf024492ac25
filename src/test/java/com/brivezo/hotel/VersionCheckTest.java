package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivitySubSearch;
import com.brivezo.hotel.host.Host;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // each test is a new start of the app's process, which asks for the version once
        ActivityMain.sStack = null;
        ActivitySubSearch.hadQueryVersion = false;
        Host.server.data.getJSONObject("version").put("version", "1.1").put("forceUpdate", "1");
        Host.startInBeijing();
        Host.tab(ActivitySubSearch.class);
        Host.wait(200);
    }

    /** A newer, forced version: 查找 asks to update, back leaves the question open, and 以后再说 ends the app. */
    @Test
    public void forcedUpdateRefusedEndsTheApp() throws Exception {
        AlertDialog ask = (AlertDialog) Host.dialog();
        assertEquals("版本提示", shadowOf(ask).getTitle().toString());
        ask.onBackPressed();
        assertTrue(ask.isShowing());
        assertEquals("马上升级", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * 马上升级 downloads the update; not signed as this app, it is deleted and not installed, and the
     * app goes on.
     */
    @Test
    public void updateNotSignedAsThisAppIsRefused() throws Exception {
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Host.downloaded();
        assertEquals(Arrays.asList("/d/a"), Host.server.downloads);
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "kohotel.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(Host.top() instanceof ActivitySubSearch);
    }
}
