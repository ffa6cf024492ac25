/*
 * Converts a logged-in user's points to balance and checks both the screen and the server's
 * record. Converting again is refused. Then 使用积分, without the companion app installed, downloads
 * that app. The install intent must point at a file with the served bytes that other apps can read
 * but not write.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brivezo.hotel.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.HotelServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        Host.logIn("13800000001", "123456");
    }

    /** All points become balance; after that there are none to convert. */
    @Test
    public void convertPointsToBalance() throws Exception {
        Host.click(R.id.btn_account_integral);
        // This user starts with 120 points in the server's data.
        assertEquals("120", Host.text(R.id.txt_integral));
        Host.click(R.id.lay_redem_integral);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("兑换成功", Host.toast());
        assertEquals("0", Host.text(R.id.txt_integral));
        // pointsAndBalance gives {points, balance}. All 120 points moved to the balance, leaving 0
        // points and 120 balance.
        assertArrayEquals(new int[] { 0, 120 }, Host.server.pointsAndBalance("13800000001"));
        Host.click(R.id.lay_redem_integral);
        assertEquals("您还没有可用的积分", Host.toast());

        // without the companion app, 使用积分 offers to download it, and hands the file to the installer
        Host.click(R.id.lay_use_integral);
        assertEquals("您未安装拾电影, 请下载安装!", shadowOf((AlertDialog) Host.dialog()).getMessage().toString());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // Host.downloaded polls in real time, 500 times 10 ms at most, until the progress dialog
        // closes.
        Host.downloaded();
        // The first activity the app started after the download is the installer's view of the
        // file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Path apk = new File(install.getData().getPath()).toPath();
        // The file holds exactly the bytes the server replacement serves for that path.
        assertArrayEquals(HotelServer.download("/download/android/movie.apk"), Files.readAllBytes(apk));
        // readable by the installer, writable by no other app (the app's chmod runs on its own)
        Thread.sleep(1500);
        assertFalse(Files.getPosixFilePermissions(apk).contains(PosixFilePermission.OTHERS_WRITE));
        assertTrue(Files.getPosixFilePermissions(apk).contains(PosixFilePermission.OTHERS_READ));
    }
}
