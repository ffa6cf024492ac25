/*
 * Drives the nearby screen with a network location simulated in 北京. It checks that the first
 * search is centred on the device's fix, that 城市中心 re-centres the search on the city centre, and
 * that 我的位置 finds no hotels once the chosen city is 上海. The location is set before the app starts,
 * so the fix is already there when the nearby screen opens.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivitySubExplore;
import com.brivezo.hotel.activity.ActivitySubThemeHotel;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /**
     * Reads one view's text in the first data row of the list in front. Host.rows skips header
     * rows, so index 0 is the first hotel. An empty list throws here instead of returning a value.
     */
    private static String first(int id) {
        View row = Host.rows((ListView) Host.view(R.id.lv)).get(0);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * With a fix near the city, 附近 lists the hotels around it; 城市中心 lists those around the centre;
     * in another city, 我的位置 finds none.
     */
    @Test
    public void myLocationFirstThenTheCityCentre() {
        // The network provider is enabled and a location is simulated before startInBeijing. The
        // app then finds a fix near the 北京 city point (39.9042, 116.4074), but not at it.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9510);
        here.setLongitude(116.3716);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        Host.startInBeijing();
        View titles = ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title);
        Host.tap(titles, 200);
        Host.tap(titles, 200);
        assertTrue(Host.top() instanceof ActivitySubExplore);
        // The server received the device's latitude (39.9510, sent as 39.951), not the city
        // point's, so this first search is centred on the fix.
        assertEquals("39.951", Host.server.lastParam("app_query_point_radius", "latitude"));
        assertEquals("柏高酒店(王府井店)", first(R.id.txt_hotel_name));
        assertEquals("500米以内", first(R.id.txt_hotel_distance));

        Host.click(R.id.lay_city_center);
        // 城市中心 asks for confirmation first. The positive button confirms it, and the list reloads
        // around the city centre.
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("开元酒店(中关村店)", first(R.id.txt_hotel_name));
        assertEquals("1公里以内", first(R.id.txt_hotel_distance));

        // 我的位置 with 上海 chosen: none of its hotels lies around this fix
        Host.tab(ActivitySubThemeHotel.class);
        Host.changeCity("上海");
        Host.tab(ActivitySubExplore.class);
        // The fix is still in 北京, so a search around it finds none of 上海's hotels.
        Host.click(R.id.lay_my_location);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("周围找不到合适的酒店", Host.toast());
    }
}
