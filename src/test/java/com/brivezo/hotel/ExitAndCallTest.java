/*
 * Checks the service call on the account tab and the exit question on home. Confirming the call
 * dialog starts an ACTION_CALL intent to the service number, read from the application's started
 * activities. Backing out of home then asks 确定退出抠酒店吗？, and confirming kills the process.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.brivezo.hotel.activity.ActivitySubAccount;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitAndCallTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /** 联系客服 dials through the phone; back on home asks, then ends the app. */
    @Test
    public void callServiceThenExit() {
        Host.startInBeijing();
        Host.tab(ActivitySubAccount.class);
        Host.click(R.id.btn_account_call);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // Robolectric records the started intent instead of dialling, so the test can read its
        // action and tel: data.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // Back from the home pages raises the exit question rather than closing the screen.
        Host.back();
        assertEquals("确定退出抠酒店吗？", shadowOf((AlertDialog) Host.dialog()).getMessage().toString());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
