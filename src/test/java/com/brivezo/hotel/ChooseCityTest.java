/*
 * Covers choosing a city on first start, changing it from home by the list and by the search box,
 * and keeping the choice over a restart. Until a city is chosen, launch opens the chooser, and
 * back there is refused. The choice is checked on the home tip and in the city_id the app sends to
 * the server.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brivezo.hotel.activity.ActivitySubChooseCity;
import com.brivezo.hotel.activity.ActivitySubThemeHotel;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @Test
    public void chooseFromTheListThenChangeThroughTheSearchBox() throws Exception {
        // a city whose centre is left empty is skipped, and the others are listed
        Host.server.data.getJSONArray("cities").getJSONObject(8).put("latitude", "").put("longitude", "");
        Host.launch();
        assertTrue(Host.top() instanceof ActivitySubChooseCity);
        // Back on the first-start chooser is refused with a toast, and the chooser stays on top.
        Host.back();
        assertEquals("必须选择城市", Host.toast());
        assertTrue(Host.top() instanceof ActivitySubChooseCity);

        Host.tapRow((ListView) Host.view(R.id.lv), R.id.txt_city_name, "北京", R.id.lay_city);
        Host.wait(100);
        assertTrue(Host.top() instanceof ActivitySubThemeHotel);
        assertEquals("北京 | 更改城市", Host.text(R.id.txt_location_tip));

        // opened from home, back goes home again
        Host.click(R.id.txt_location_tip);
        assertTrue(Host.top() instanceof ActivitySubChooseCity);
        Host.back();
        assertTrue(Host.top() instanceof ActivitySubThemeHotel);

        Host.click(R.id.txt_location_tip);
        // The search box matches by letters: SH leaves a header row and one city row.
        Host.type(R.id.edt_search, "SH");
        ListView found = Host.view(R.id.lv);
        assertEquals(2, Host.rows(found).size()); // the 搜索结果 header and 上海
        Host.tapRow(found, R.id.txt_city_name, "上海", R.id.lay_city);
        Host.wait(100);
        assertEquals("上海 | 更改城市", Host.text(R.id.txt_location_tip));

        // The chosen city survives a restart. The last theme count request carries city_id 2.
        Host.restart();
        assertEquals("上海 | 更改城市", Host.text(R.id.txt_location_tip));
        assertEquals("2", Host.server.lastParam("app_query_theme_hotel_count", "city_id"));
    }
}
