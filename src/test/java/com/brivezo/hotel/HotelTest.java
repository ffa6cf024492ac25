/*
 * Walks the four tabs of one hotel, opened in setUp after a Beijing start and without a login:
 * rooms, 详情, 位置 and comments. Each move to the next tab is a tap on the title bar. The checks read
 * list rows, texts and the widths of loaded bitmaps, which tell thumbnails from full photos. The
 * map check works out the point the app should send and looks for it in the last static map image
 * request. text and width read a row's text view and an image view's bitmap.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.activity.ActivityPivotHomeHotel;
import com.brivezo.hotel.activity.ActivitySubHotelComment;
import com.brivezo.hotel.activity.ActivitySubHotelInfo;
import com.brivezo.hotel.activity.ActivitySubHotelLocation;
import com.brivezo.hotel.activity.ActivitySubHotelRoom;
import com.brivezo.hotel.host.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.MapService;

@RunWith(RobolectricTestRunner.class)
public class HotelTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        Host.openHotel("维也纳酒店(王府井店)");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int width(ImageView v) {
        // The drawable is read as a BitmapDrawable, and its bitmap width tells which size of image
        // was loaded.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    /** Rooms for three nights, details with a photo opened full size, the converted map point, two pages of comments. */
    @Test
    public void theFourTabsOfAHotel() {
        assertTrue(Host.top() instanceof ActivitySubHotelRoom);
        List<View> rooms = Host.rows((ListView) Host.view(R.id.lv));
        assertEquals(3, rooms.size());
        assertEquals("预 订", text(rooms.get(0), R.id.txt_room_status));
        Host.click(R.id.btn_change_date_count);
        // Option 2 of the night count gives 3晚. The rooms are listed again for the longer stay,
        // and the first row becomes full.
        Host.pick(2);
        assertEquals("3晚", Host.text(R.id.txt_date_count));
        rooms = Host.rows((ListView) Host.view(R.id.lv));
        assertEquals("标准间", text(rooms.get(0), R.id.txt_room_name));
        assertEquals("满 房", text(rooms.get(0), R.id.txt_room_status)); // full the day after tomorrow
        assertEquals("预 订", text(rooms.get(1), R.id.txt_room_status));

        View titles = ActivityPivotHomeHotel.Instance.findViewById(R.id.lay_title);
        Host.tap(titles, 120);
        assertTrue(Host.top() instanceof ActivitySubHotelInfo);
        assertEquals("维也纳酒店(王府井店)", Host.text(R.id.txt_hotel_name));
        assertEquals("5星", Host.text(R.id.txt_star));
        assertEquals("010-60013065", Host.text(R.id.txt_hot_line));
        ViewGroup photos = Host.view(R.id.lay_photos);
        assertEquals(3, photos.getChildCount());
        // Thumbnails are 40 wide and the full photo is 160. Back first closes the full photo, and
        // the tab stays open.
        assertEquals(40, width((ImageView) photos.getChildAt(0)));
        Host.click(photos.getChildAt(0));
        assertEquals(View.VISIBLE, Host.view(R.id.lay_poster_original).getVisibility());
        assertEquals(160, width((ImageView) Host.view(R.id.img_poster_original)));
        Host.back();
        assertEquals(View.GONE, Host.view(R.id.lay_poster_original).getVisibility());

        Host.tap(titles, 120);
        assertTrue(Host.top() instanceof ActivitySubHotelLocation);
        assertEquals("北京东城区路22号", Host.text(R.id.txt_hotel_address));
        // The point is converted with MapService.toBd09, and the second value comes first in the
        // center string. Each value is cut, not rounded, to six decimals by the int cast, so
        // 116.4421234567 becomes 116442123 and then 116.442123.
        double[] bd = MapService.toBd09(39.918, 116.4314);
        List<String> maps = Host.server.map.staticImages;
        assertTrue(maps.get(maps.size() - 1).contains("center=" + (int) (bd[1] * 1E6) / 1E6 + "," + (int) (bd[0] * 1E6) / 1E6));
        assertEquals(120, width((ImageView) Host.view(R.id.img_hotel_map)));

        Host.tap(titles, 120);
        assertTrue(Host.top() instanceof ActivitySubHotelComment);
        ListView comments = Host.view(R.id.lv);
        // The first page holds 20 comments. The load-more footer adds 3 more, making 23, and after
        // that no footer is offered.
        assertEquals(20, Host.rows(comments).size());
        View more = Host.loadMore(comments);
        assertNotNull(more);
        Host.click(more);
        assertEquals(23, Host.rows(comments).size());
        assertNull(Host.loadMore(comments));
    }
}
