/*
 * Searches 北京 from the search tab three ways and checks the hotel list each returns. The searches
 * are by price band, by 朝阳区 district with no price limit, and over the whole city. The whole-city
 * search has 26 hotels: the first page shows 20, and one load-more shows the remaining 6 and
 * removes the footer.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivityPivotHomeRegion;
import com.brivezo.hotel.activity.ActivitySubSearchHotelList;
import com.brivezo.hotel.host.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        // From home, one tap on the title bar moves to the search form that every search here
        // starts from.
        Host.tap(ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title), 200);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void priceBandDistrictAndPagingToTheEnd() {
        Host.click(R.id.txt_hotel_price);
        Host.pick(2); // 200~300
        Host.click(R.id.btn_search);
        assertTrue(Host.top() instanceof ActivitySubSearchHotelList);
        List<View> rows = Host.rows((ListView) Host.view(R.id.lv));
        // Some hotels, but fewer than the city's 26, so the price band has filtered the list.
        assertTrue(rows.size() > 0 && rows.size() < 26);
        for (View row : rows) {
            // Each listed lowest price falls in the band: at least 200 and below 300.
            int price = Integer.parseInt(text(row, R.id.txt_low_price));
            assertTrue(price >= 200 && price < 300);
        }
        Host.back();

        // 行政区, the second tab of the region screen
        Host.click(R.id.txt_region);
        // Gives the region screen time to open before its title bar is tapped.
        Host.wait(200);
        Host.tap(ActivityPivotHomeRegion.Instance.findViewById(R.id.lay_title), 120);
        // clickId 0 clicks the row itself.
        Host.tapRow((ListView) Host.view(R.id.lv), R.id.txt_region_name, "朝阳区", 0);
        assertEquals("朝阳区", Host.text(R.id.txt_region));
        Host.click(R.id.txt_hotel_price);
        // The price limit is removed, so only the district filters this search.
        Host.pick(0); // 价格不限
        Host.click(R.id.btn_search);
        // 朝阳区 reaches the server as district_id 102.
        assertEquals("102", Host.server.lastParam("app_query_all_hotel", "district_id"));
        rows = Host.rows((ListView) Host.view(R.id.lv));
        assertTrue(rows.size() > 0);
        for (View row : rows) {
            assertEquals("朝阳区", text(row, R.id.txt_hotel_district));
        }
        Host.back();

        // the whole city: 26 hotels, 20 on the first page
        Host.click(R.id.txt_region);
        Host.wait(200);
        // The bottom bar of the region screen picks the whole city, shown as 全市范围.
        Host.click(R.id.lay_bottom);
        assertEquals("全市范围", Host.text(R.id.txt_region));
        Host.click(R.id.btn_search);
        ListView lv = Host.view(R.id.lv);
        assertEquals(20, Host.rows(lv).size());
        View more = Host.loadMore(lv);
        assertNotNull(more);
        // Loading the second page brings the list to 26 rows, after which no load-more footer is
        // shown.
        Host.click(more);
        assertEquals(26, Host.rows(lv).size());
        assertNull(Host.loadMore(lv));
    }
}
