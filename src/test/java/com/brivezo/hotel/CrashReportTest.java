/*
 * Checks the default uncaught exception handler that is in place after a start in Beijing. A crash
 * is sent to the server as a type 1 message that holds the exception's text. The process is killed
 * whether or not that report gets through.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.brivezo.hotel.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /** An exception no screen catches is reported to the server, and the app ends. */
    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        Host.startInBeijing();
        // The handler is called directly on the current thread instead of letting an exception
        // escape, so the test keeps running and can read the result.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("lost the hotel"));
        JSONObject report = Host.server.messages.get(0);
        assertEquals("1", report.getString("message_type"));
        assertTrue(report.getString("message").contains("java.lang.IllegalStateException: lost the hotel"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** With the server out of reach the report is lost, and the app still ends. */
    @Test
    public void uncaughtExceptionEndsTheAppWithoutTheServer() throws Exception {
        Host.startInBeijing();
        // The server is stopped across the call and restarted on the port stop returned. The kill
        // must happen even though the report can not be sent.
        int port = Host.server.stop();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("lost the hotel"));
        Host.server.start(port);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
