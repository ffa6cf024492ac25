package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivitySubAccount;
import com.brivezo.hotel.activity.ActivitySubExplore;
import com.brivezo.hotel.activity.ActivitySubSearch;
import com.brivezo.hotel.activity.ActivitySubThemeHotel;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /**
     * A later start opens home, whose four tabs each ask the server for their first content, from a
     * server that compresses its replies; a start while the process lives on opens home again.
     */
    @Test
    public void laterStartOpensHomeWithItsFourTabs() {
        Host.server.gzip = true;
        Host.startInBeijing();
        assertEquals("北京 | 更改城市", Host.text(R.id.txt_location_tip));

        assertTrue(Host.top() instanceof ActivitySubThemeHotel);
        assertEquals("22家", Host.text(R.id.txt_theme1_count));
        assertEquals("6家", Host.text(R.id.txt_theme5_count));

        // tapping the second title moves on by one tab
        View titles = ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title);
        Host.tap(titles, 200);
        assertTrue(Host.top() instanceof ActivitySubSearch);
        assertTrue(Host.server.actions().contains("app_query_version"));

        Host.tap(titles, 200);
        assertTrue(Host.top() instanceof ActivitySubExplore);
        assertEquals(26, Host.rows((ListView) Host.view(R.id.lv)).size());

        Host.tap(titles, 200);
        assertTrue(Host.top() instanceof ActivitySubAccount);
        assertEquals(View.VISIBLE, Host.view(R.id.lay_account_login_register).getVisibility());

        Host.launch();
        assertTrue(Host.top() instanceof ActivitySubThemeHotel);
    }
}
