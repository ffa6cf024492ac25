package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivitySubThemeHotel;
import com.brivezo.hotel.activity.ActivitySubThemeHotelLove;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeHotelTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @Test
    public void tileOpensItsThemeListPagedToTheEnd() {
        ActivityMain main = Host.startInBeijing();
        View mask = main.findViewById(R.id.img_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        Host.click(mask);
        assertEquals(View.GONE, mask.getVisibility());

        Host.click(R.id.lay_theme1);
        Host.wait(11000); // the list first waits for a location fix, which this device has not got
        assertTrue(Host.top() instanceof ActivitySubThemeHotelLove);
        assertEquals("1", Host.server.lastParam("app_query_theme_hotel", "theme_type"));
        ListView lv = Host.view(R.id.lv);
        assertEquals(20, Host.rows(lv).size());
        View more = Host.loadMore(lv);
        assertNotNull(more);
        Host.click(more);
        assertEquals(22, Host.rows(lv).size());
        assertNull(Host.loadMore(lv));

        Host.back();
        assertTrue(Host.top() instanceof ActivitySubThemeHotel);
        assertEquals(View.GONE, mask.getVisibility());
    }
}
