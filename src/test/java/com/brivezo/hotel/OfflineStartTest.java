/*
 * Starts the app with both Wi-Fi and mobile reported as disconnected. It checks that the splash
 * screen raises a dialog with 设置, 重试 and 取消 buttons, and that 取消 lets the app go on to its main
 * screen.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /** Without a network the splash asks first; 取消 goes on into the app. */
    @Test
    public void offlineStartAsksThenCancelEntersTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set to disconnected (and marked available, subtype 0), so neither
        // can report a connection when the splash checks for one.
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Only the splash is started here, not followed, so the dialog read next is the one the
        // splash activity opened.
        Host.splash();
        AlertDialog ask = (AlertDialog) Host.dialog();
        assertEquals("设置", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("重试", ask.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("取消", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // 取消 is the negative button; pressing it goes through Host.answer, which idles the main
        // looper afterwards.
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        // enter waits 3500 ms, starts the activities the app asked for, waits 500 ms more and
        // returns ActivityMain.Instance.
        assertTrue(Host.enter() instanceof ActivityMain);
    }
}
