/*
 * Checks the three messages the nearby screens give when the chosen city (拉萨) has no hotels and no
 * location is simulated. The test starts the app as a later start, moves two tabs on from home,
 * then presses the list and my-location buttons, reading the latest toast after each.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyChecksTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /** A city without hotels, and a device without a fix. */
    @Test
    public void noHotelsAroundAndNoFixYet() {
        // Leaves the preferences as if an earlier first run had picked this city. pastFirstRun
        // scales the point to micro-degrees, so 29.6520 becomes 29652000.
        Host.pastFirstRun("9", "拉萨", 29.6520, 91.1721);
        Host.launch();
        View titles = ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title);
        // Each Host.tap waits 600 ms after the up event, so the first tab switch has settled
        // before the second tap. In NearbyTest the same two taps reach ActivitySubExplore.
        Host.tap(titles, 200);
        Host.tap(titles, 200);
        assertEquals("周围找不到合适的酒店", Host.toast());

        // Host.toast reads only the latest toast, so each assertion checks the message from the
        // click just before it.
        Host.click(R.id.lay_list_bid);
        assertEquals("没有获取到选定地点附近的酒店信息, 请稍候或换个地点试试", Host.toast());

        Host.click(R.id.lay_my_location);
        assertEquals("正在定位, 请稍后重试", Host.toast());
    }
}
