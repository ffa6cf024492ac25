/*
 * Tests the account's order list against the server replacement while logged in, in 北京. One test
 * makes the list request fail and checks that loading stops. The other books two hotels, then
 * checks the newest-first order, cancels one order from the list, and comments on the other hotel
 * from its order detail. It then finds that comment at the top of the hotel's comment tab.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.activity.ActivityPivotHomeHotel;
import com.brivezo.hotel.activity.ActivitySubAccount;
import com.brivezo.hotel.activity.ActivitySubAccountHotelComment;
import com.brivezo.hotel.activity.ActivitySubAccountOrder;
import com.brivezo.hotel.activity.ActivitySubAccountOrderDetail;
import com.brivezo.hotel.activity.ActivitySubHotelComment;
import com.brivezo.hotel.host.Host;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Hotels booked in this order. The list below shows them in reverse, newest first.
     */
    private static final String FIRST = "维也纳酒店(王府井店)";
    private static final String SECOND = "开元酒店(中关村店)";

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as the same user, because booking and the order list both
        // need an account.
        Host.boot();
        Host.startInBeijing();
        Host.logIn("13800000001", "123456");
    }

    /**
     * Finds the hotel through 查找, picks its 标准间 room, fills in the guest's name, and submits
     * through the next and submit buttons. It fails unless the app toasts 下单成功, so a test stops at
     * the booking that broke.
     */
    private static void book(String hotel) {
        Host.openHotel(hotel);
        Host.tapRow((ListView) Host.view(R.id.lv), R.id.txt_room_name, "标准间", R.id.lay_root);
        Host.type(R.id.edt_customer_name, "张三");
        Host.click(R.id.lay_next);
        Host.click(R.id.lay_submit);
        assertEquals("下单成功", Host.toast());
    }

    /**
     * Rebuilt from the adapter on each call, so after a cancel the rows show the current statuses.
     */
    private static List<View> orders() {
        return Host.rows((ListView) Host.view(R.id.lv));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** An order list the server fails on: the loading ends, and the user is told. */
    @Test
    public void listFailureEndsTheLoading() {
        // The bad order is added before the list is opened, so the very first list request fails.
        Host.server.orders.add(new JSONObject()); // an order without its owner, which the server can not list
        Host.tab(ActivitySubAccount.class);
        Host.click(R.id.btn_account_manage_order);
        // Gives the failing request and its error handling time to run on the main looper.
        Host.wait(1000);
        assertEquals("获取订单失败, 请稍后重试", Host.toast());
        // After the failure the list is visible and the pull-to-refresh spinner is gone, so the
        // screen is not left loading.
        assertEquals(View.VISIBLE, Host.view(R.id.lv).getVisibility());
        assertEquals(View.GONE, Host.view(R.id.pull_to_refresh_progress).getVisibility());
    }

    /** Two orders listed newest first; the newest cancelled from the list, the other's hotel commented on from its detail. */
    @Test
    public void listCancelDetailAndComment() throws Exception {
        book(FIRST);
        Host.click(R.id.lay_submit); // 返回首页
        // Real time passes between the two bookings, at least 1.1 s. The newest-first checks below
        // need the two orders to be told apart by time.
        Thread.sleep(1100);
        book(SECOND);
        Host.click(R.id.lay_order_manage);
        assertTrue(Host.top() instanceof ActivitySubAccountOrder);
        assertEquals(SECOND, text(orders().get(0), R.id.txt_hotel_name));
        assertEquals(FIRST, text(orders().get(1), R.id.txt_hotel_name));
        assertEquals("订单处理中", text(orders().get(0), R.id.txt_order_status));

        // The row's content is clicked before its cancel button, and the cancel needs confirming
        // with the positive button.
        Host.click(orders().get(0).findViewById(R.id.lay_content));
        Host.click(orders().get(0).findViewById(R.id.lay_del_order));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("取消订单成功", Host.toast());
        // The cancelled order stays first in the list, now marked 已取消. The other order is
        // unchanged.
        assertEquals("已取消", text(orders().get(0), R.id.txt_order_status));
        assertEquals("订单处理中", text(orders().get(1), R.id.txt_order_status));

        Host.click(orders().get(1).findViewById(R.id.lay_content));
        Host.click(orders().get(1).findViewById(R.id.btn_deal_order));
        assertTrue(Host.top() instanceof ActivitySubAccountOrderDetail);
        // The detail shows the order number of the first order the server holds, the one booked
        // for FIRST.
        assertEquals(Host.server.orders.get(0).getString("out_trade_no"), Host.text(R.id.txt_order_no));
        assertEquals(FIRST, Host.text(R.id.txt_hotel_name));
        Host.click(R.id.lay_comment);
        assertTrue(Host.top() instanceof ActivitySubAccountHotelComment);
        // An empty comment is refused before anything is sent.
        Host.click(R.id.btn_submit);
        assertEquals("请输入评论内容", Host.toast());
        Host.click(R.id.btn_bad);
        Host.type(R.id.edt_comment, "空调太吵");
        Host.click(R.id.btn_submit);
        assertEquals("评论成功", Host.toast());

        Host.back();
        // The hotel name opens the hotel's screen. From there, three title-bar taps at x=120 move
        // its tabs on to the comments.
        Host.click(R.id.lay_hotel_name);
        for (int i = 0; i < 3; i++) {
            Host.tap(ActivityPivotHomeHotel.Instance.findViewById(R.id.lay_title), 120);
        }
        assertTrue(Host.top() instanceof ActivitySubHotelComment);
        View newest = Host.rows((ListView) Host.view(R.id.lv)).get(0);
        assertEquals("空调太吵", text(newest, R.id.txt_comment_content));
        // The commenter is shown by the account's mobile number with its middle four digits
        // masked: 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(newest, R.id.txt_user_name));
    }
}
