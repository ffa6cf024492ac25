/*
 * Follows hotel favourites from an empty list through collecting two hotels, listing them in the
 * account grid and uncollecting one. The hotels are collected from two tabs, 详情 and 位置. The grid
 * is read through tile, which builds new views from its adapter, and through noHotelTipShown,
 * which searches every text on the top screen. The test also checks that the image cache counts
 * the grid's thumbnails as in use by the favourites screen.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.AdapterGridFavHotel;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivezo.hotel.activity.ActivityPivotHomeHotel;
import com.brivezo.hotel.activity.ActivitySubAccount;
import com.brivezo.hotel.activity.ActivitySubAccountCollectHotel;
import com.brivezo.hotel.activity.ActivitySubHotelInfo;
import com.brivezo.hotel.activity.ActivitySubHotelLocation;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static final String FIRST = "维也纳酒店(王府井店)";
    private static final String SECOND = "汉庭酒店(中关村店)";

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        Host.logIn("13800000001", "123456");
    }

    /** Opens a hotel from the search and shows its given tab (1 详情, 2 位置). */
    private static void openHotel(String name, int tab) {
        Host.openHotel(name);
        // Each tap on the title bar moves one tab on from the room list that a hotel opens with.
        for (int i = 0; i < tab; i++) {
            Host.tap(ActivityPivotHomeHotel.Instance.findViewById(R.id.lay_title), 120);
        }
    }

    private static View tile(int position) {
        GridView grid = Host.view(R.id.grid_fav_hotel);
        // With no view to reuse, the adapter builds a new view, so each call shows the adapter's
        // data as it is now, not what is on screen.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static boolean noHotelTipShown() {
        // Every text under the top window's decor view is joined into one string, so the tip is
        // found wherever it sits in the layout.
        return String.join("", Host.texts(Host.top().getWindow().getDecorView())).contains("还没获取到收藏的酒店");
    }

    /**
     * None collected: the grid's tip says so. Collected on 详情 and on 位置, both in the grid and no
     * tip; uncollected from the grid, 详情 offers 收藏 again.
     */
    @Test
    public void collectUncollectAndTheGrid() {
        Host.tab(ActivitySubAccount.class);
        Host.click(R.id.btn_account_collect_hotel);
        Host.wait(300);
        assertTrue(noHotelTipShown());
        Host.back();

        openHotel(FIRST, 1);
        assertTrue(Host.top() instanceof ActivitySubHotelInfo);
        Host.click(R.id.lay_collect_hotel);
        assertEquals("收藏成功", Host.toast());
        // After collecting, 详情 shows its uncollect control.
        assertEquals(View.VISIBLE, Host.view(R.id.lay_uncollect_hotel).getVisibility());
        Host.back();
        Host.back();

        openHotel(SECOND, 2);
        assertTrue(Host.top() instanceof ActivitySubHotelLocation);
        Host.click(R.id.lay_collect);
        assertEquals("收藏成功", Host.toast());
        Host.back();
        Host.back();

        Host.tab(ActivitySubAccount.class);
        Host.click(R.id.btn_account_collect_hotel);
        Host.wait(300);
        assertTrue(Host.top() instanceof ActivitySubAccountCollectHotel);
        // Both hotels are listed, in the order they were collected, and the empty tip is gone.
        assertEquals(2, ((GridView) Host.view(R.id.grid_fav_hotel)).getAdapter().getCount());
        assertFalse(noHotelTipShown());
        assertEquals(FIRST, ((TextView) tile(0).findViewById(R.id.txt_hotel_name)).getText().toString());
        assertEquals(SECOND, ((TextView) tile(1).findViewById(R.id.txt_hotel_name)).getText().toString());
        // away and back: the thumbnails on screen are still in use, so the cache keeps them
        Host.back();
        Host.click(R.id.btn_account_collect_hotel);
        Host.wait(300);
        // For each hotel in the adapter, ImageMaster's cache entry for its thumbnail URL counts at
        // least one use by ActivitySubAccountCollectHotel.
        for (BrivezoHotel h : ((AdapterGridFavHotel) ((GridView) Host.view(R.id.grid_fav_hotel)).getAdapter()).getData()) {
            assertTrue(ImageMaster.getBitmapCatch(h.getHotelImageThumbUrl()).getActivityUseCount(ActivitySubAccountCollectHotel.class) > 0);
        }

        // Uncollecting from the grid keeps the tile but switches its heart to icon_not_faved. A
        // new tile is built to read the drawable after the change.
        Host.click(tile(0).findViewById(R.id.img_cancle_fav));
        assertEquals("取消收藏成功", Host.toast());
        ImageView heart = (ImageView) tile(0).findViewById(R.id.img_cancle_fav);
        assertEquals(R.drawable.icon_not_faved, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // Opening the uncollected hotel from its tile and moving on to 详情 shows collect again and
        // hides uncollect.
        Host.click(tile(0).findViewById(R.id.lay_root));
        Host.tap(ActivityPivotHomeHotel.Instance.findViewById(R.id.lay_title), 120);
        assertTrue(Host.top() instanceof ActivitySubHotelInfo);
        assertEquals(View.VISIBLE, Host.view(R.id.lay_collect_hotel).getVisibility());
        assertEquals(View.GONE, Host.view(R.id.lay_uncollect_hotel).getVisibility());
    }
}
