/*
 * Opens the 情侣必备 theme tile and pages its hotel list to the end. Background tasks are held in a
 * list so that the nearby thumbnail downloads are still pending when the theme list asks for the
 * same hotels. The test then checks that those shared thumbnails appear once the downloads finish,
 * even after more than five seconds. It also checks that the help mask stays dismissed and that
 * another city's tile queries that city.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivitySubExplore;
import com.brivezo.hotel.activity.ActivitySubThemeHotel;
import com.brivezo.hotel.activity.ActivitySubThemeHotelLove;
import com.brivezo.hotel.host.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ThemeHotelTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /** The hotels of the rows the list shows, each with whether its thumbnail is there. */
    private static Map<String, Boolean> shownThumbnails() {
        // Reads the children the list has laid out, not every adapter row, so only rows on screen
        // count. Children without a hotel name view are skipped. Duplicate names collapse into one
        // key.
        ListView lv = Host.view(R.id.lv);
        Map<String, Boolean> out = new HashMap<String, Boolean>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = lv.getChildAt(i).findViewById(R.id.txt_hotel_name);
            if (name != null) {
                ImageView img = lv.getChildAt(i).findViewById(R.id.img_hotel);
                out.put(name.getText().toString(), ((BitmapDrawable) img.getDrawable()).getBitmap() != null);
            }
        }
        return out;
    }

    @Test
    public void tileOpensItsThemeListPagedToTheEnd() throws Exception {
        ActivityMain main = Host.startInBeijing();
        // downloads take their time: 附近's thumbnails are still coming when 情侣必备 asks for the same ones
        List<Runnable> held = new ArrayList<Runnable>();
        // Background tasks are now queued in held instead of running at once, which Host.boot set
        // up. Their order in held is the order the app started them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Host.tab(ActivitySubExplore.class);
        Host.finishHeld(held, 0, held.size());
        Set<String> nearby = shownThumbnails().keySet();
        // Marks where the nearby tasks end in held. Tasks from the theme list come after this
        // index.
        int nearbyThumbnails = held.size();
        Host.tab(ActivitySubThemeHotel.class);
        // The help mask covers the theme tab the first time it is shown; one click hides it.
        View mask = main.findViewById(R.id.img_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        Host.click(mask);
        assertEquals(View.GONE, mask.getVisibility());

        Host.click(R.id.lay_theme1);
        Host.wait(11000); // the list first waits for a location fix, which this device has not got
        // Runs only the tasks the theme list queued after the nearby ones.
        Host.finishHeld(held, nearbyThumbnails, held.size());
        Thread.sleep(5500); // downloads slower than five seconds still answer all who asked
        Host.finishHeld(held, 0, nearbyThumbnails);
        Host.wait(100);
        Map<String, Boolean> love = shownThumbnails();
        // Keeps only the hotels shown on both lists, whose thumbnails the two screens shared.
        love.keySet().retainAll(nearby);
        assertFalse(love.isEmpty());
        // Every shared hotel's thumbnail is in place, none left empty.
        assertFalse(love.containsValue(false));
        // Restores immediate execution, then drains whatever is still held so the list can finish
        // loading.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.finishHeld(held, 0, held.size());
        assertTrue(Host.top() instanceof ActivitySubThemeHotelLove);
        // This tile queries the server with theme_type 1.
        assertEquals("1", Host.server.lastParam("app_query_theme_hotel", "theme_type"));
        ListView lv = Host.view(R.id.lv);
        assertEquals(20, Host.rows(lv).size());
        // a hotel opened and closed again: the list goes on from where it was
        String first = ((TextView) Host.rows(lv).get(0).findViewById(R.id.txt_hotel_name)).getText().toString();
        // Opens the first hotel and goes back. The list keeps its loaded page, so load-more still
        // applies to it.
        Host.tapRow(lv, R.id.txt_hotel_name, first, R.id.lay_root);
        Host.back();
        assertTrue(Host.top() instanceof ActivitySubThemeHotelLove);
        View more = Host.loadMore(lv);
        assertNotNull(more);
        Host.click(more);
        // One more page brings the list to 22 hotels, and then no footer remains.
        assertEquals(22, Host.rows(lv).size());
        assertNull(Host.loadMore(lv));

        Host.back();
        assertTrue(Host.top() instanceof ActivitySubThemeHotel);
        // Back on the theme tab, the mask stays hidden.
        assertEquals(View.GONE, mask.getVisibility());

        // another city: the same tile lists that city's hotels
        Host.changeCity("杭州");
        Host.click(R.id.lay_theme1);
        Host.wait(11000);
        // After the change to 杭州, the tile's query carries city_id 3.
        assertEquals("3", Host.server.lastParam("app_query_theme_hotel", "city_id"));
    }
}
