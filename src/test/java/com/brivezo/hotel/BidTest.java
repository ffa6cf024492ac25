/*
 * Drives bidding from start to end against Host.server. The user bids on the 附近 tab, wins, books
 * the room and looks at the won room's other tabs. The user then wins again, is refused a third
 * bid, and fails a low bid in 上海. setUp boots, starts in Beijing and logs in before any bid, so
 * bids and orders run as that user. bid enters the price on four digit wheels and confirms it,
 * then returns the dialog; photos counts the photo views on the screen now on top.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.brivezo.hotel.activity.ActivityPivotHomeBidSuccess;
import com.brivezo.hotel.activity.ActivitySubBidSuccess;
import com.brivezo.hotel.activity.ActivitySubDialogBid;
import com.brivezo.hotel.activity.ActivitySubExplore;
import com.brivezo.hotel.activity.ActivitySubHotelInfoBidSuccess;
import com.brivezo.hotel.activity.ActivitySubOrderSuccess;
import com.brivezo.hotel.activity.ActivitySubThemeHotel;
import com.brivezo.hotel.host.Host;
import com.brivezo.hotel.widget.BrivezoNumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BidTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        Host.logIn("13800000001", "123456");
        Host.tab(ActivitySubExplore.class);
    }

    /** 出价 on 附近, then the price on the four digit wheels, 出价 and 确定. */
    private static ActivitySubDialogBid bid(int price) {
        Host.click(R.id.lay_list_bid);
        ActivitySubDialogBid dialog = (ActivitySubDialogBid) Host.follow();
        Host.wait(400);
        // The price is split into decimal digits, thousands first, so the wheels hold 0 to 9999:
        // for 600, i = 0 gives 600 / 1000 % 10 = 0, then 6, 0 and 0, and a price of 1 sets 0, 0,
        // 0, 1.
        int[] wheels = { R.id.numpicker_1, R.id.numpicker_2, R.id.numpicker_3, R.id.numpicker_4 };
        for (int i = 0; i < 4; i++) {
            ((BrivezoNumberPicker) dialog.findViewById(wheels[i])).setSelectNum(price / (int) Math.pow(10, 3 - i) % 10);
        }
        Host.click(dialog.findViewById(R.id.lay_submit));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private static int photos() {
        return ((ViewGroup) Host.view(R.id.lay_photos)).getChildCount();
    }

    /**
     * A bid that covers a room wins and is booked, a second win opens on 竞价成功 again, a third that
     * day is refused; another city has bids of its own, and one below every price there fails.
     */
    @Test
    public void winBookWinAgainThenNoBidsLeftInThisCity() throws Exception {
        bid(600);
        assertTrue(Host.top() instanceof ActivitySubBidSuccess);
        // The win vibrates with the pattern 500, 1000, read back through Robolectric's shadow of
        // the system vibrator.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] { 500, 1000 }, shadowOf(vibrator).getPattern());
        // The won price carries through the room page, the order form and the summary to the
        // server's first order, whose total_price is the string 600.
        assertEquals("￥600", Host.text(R.id.txt_order_price));
        Host.click(R.id.lay_submit);
        Host.type(R.id.edt_customer_name, "张三");
        Host.click(R.id.lay_next);
        assertEquals("￥600", Host.text(R.id.txt_order_price));
        Host.click(R.id.lay_submit);
        assertTrue(Host.top() instanceof ActivitySubOrderSuccess);
        assertEquals("600", Host.server.orders.get(0).getString("total_price"));

        // the other tabs of the won room; 详情 shown again twice before its replies come keeps one
        // set of photos
        Host.back();
        Host.back();
        Host.back();
        // After three backs the won room's pages are reached through ActivityPivotHomeBidSuccess's
        // static Instance, and one tap on its title bar moves to 详情.
        View titles = ActivityPivotHomeBidSuccess.Instance.findViewById(R.id.lay_title);
        Host.tap(titles, 200);
        assertTrue(Host.top() instanceof ActivitySubHotelInfoBidSuccess);
        assertEquals(3, photos());
        // Robolectric's paused AsyncTask executor is swapped for held::add, so the tasks that the
        // repeated showings start are collected instead of run, and none of their replies arrive
        // during the taps.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (int again = 0; again < 2; again++) {
            Host.tap(titles, 120);
            Host.tap(titles, 120);
            Host.tap(titles, 200);
        }
        // The executor runs tasks at once again before the held ones finish, so tasks started from
        // here on do not collect in held.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.finishHeld(held, 0, held.size());
        assertTrue(Host.top() instanceof ActivitySubHotelInfoBidSuccess);
        // Still three photos once every held reply is in: the repeated showings did not each add a
        // set.
        assertEquals(3, photos());
        Host.back();
        assertTrue(Host.top() instanceof ActivitySubExplore);

        // A second win on the same day still opens the success page. bid returns its dialog, and
        // the third, refused bid's dialog is finished by the test before the toast is read.
        bid(600);
        assertTrue(Host.top() instanceof ActivitySubBidSuccess);
        Host.back();
        bid(600).finish();
        assertEquals("出价机会用光啦!", Host.toast());

        // The city is changed from the theme tab, where the location tip lives, and only then does
        // the test return to 附近.
        Host.tab(ActivitySubThemeHotel.class);
        Host.changeCity("上海");
        Host.tab(ActivitySubExplore.class);
        // With the wheels at 0, 0, 0, 1 the bid is below every price in 上海 and ends in an alert
        // titled 出价失败.
        bid(1);
        assertEquals("出价失败", shadowOf((AlertDialog) Host.dialog()).getTitle().toString());
    }
}
