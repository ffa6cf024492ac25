/*
 * Books the same room four times as one user and checks what the server receives each time. The
 * guarantee is first left out, then given by a new card, then by the saved card, then by a second
 * new card. setUp opens the 大床房 row of one hotel as a logged-in user, so the test starts on the
 * order form. submit checks that the success page shows the server's newest out_trade_no. newCard
 * fills and saves the card form with a fixed holder, expiry, code and ID number, and only the card
 * number varies. order reads the server's recorded orders by index.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.brivezo.hotel.activity.ActivitySubAccountSelectCreditCard;
import com.brivezo.hotel.activity.ActivitySubFillOrder;
import com.brivezo.hotel.activity.ActivitySubOrderSubmit;
import com.brivezo.hotel.activity.ActivitySubOrderSuccess;
import com.brivezo.hotel.host.Host;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        Host.logIn("13800000001", "123456");
        Host.openHotel("维也纳酒店(王府井店)");
        Host.tapRow((ListView) Host.view(R.id.lv), R.id.txt_room_name, "大床房", R.id.lay_root);
    }

    private static JSONObject order(int i) {
        return Host.server.orders.get(i);
    }

    private static void submit() throws Exception {
        assertTrue(Host.top() instanceof ActivitySubOrderSubmit);
        Host.click(R.id.lay_submit);
        assertTrue(Host.top() instanceof ActivitySubOrderSuccess);
        List<JSONObject> orders = Host.server.orders;
        // The shown number is compared with the last order the server recorded, so submit holds
        // only right after a new order is placed.
        assertEquals(orders.get(orders.size() - 1).getString("out_trade_no"), Host.text(R.id.txt_order_no));
    }

    private static void newCard(String number) {
        Host.click(R.id.lay_new_card);
        Host.type(R.id.edt_owner_name, "张三");
        Host.click(R.id.txt_valid_time);
        DatePickerDialog expiry = (DatePickerDialog) Host.dialog();
        // year and month only
        assertEquals(View.GONE, expiry.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).getVisibility());
        // Months count from zero, so 5 sets June 2030; only year and month matter here.
        expiry.updateDate(2030, 5, 1);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Host.type(R.id.edt_card_num, number);
        Host.type(R.id.edt_auth_code, "123");
        Host.type(R.id.edt_certificate_num, "110101199001011234");
        Host.click(R.id.btn_save);
    }

    /** Without a guarantee, with a new card, with the saved card, then with another new card. */
    @Test
    public void bookWithoutAndWithAGuaranteeCard() throws Exception {
        assertTrue(Host.top() instanceof ActivitySubFillOrder);
        // The phone field starts filled with the logged-in user's number.
        assertEquals("13800000001", Host.text(R.id.edt_phone));
        Host.type(R.id.edt_customer_name, "张三");
        Host.click(R.id.lay_next);
        // Without a guarantee the summary shows ￥518, and the order goes in with the name typed
        // above.
        assertEquals("￥518", Host.text(R.id.txt_order_price));
        submit();
        assertEquals("张三", order(0).getString("name"));
        Host.back();
        Host.back();

        assertTrue(Host.top() instanceof ActivitySubFillOrder);
        assertEquals("张三", Host.text(R.id.edt_customer_name)); // the contact the first order saved
        Host.click(R.id.lay_arrive_time);
        Host.pick(1); // 今日18:00以后
        Host.click(R.id.lay_next);
        // That arrival time needs a guarantee, so next leads to the card choice instead of the
        // summary.
        assertTrue(Host.top() instanceof ActivitySubAccountSelectCreditCard);
        newCard("6225881234567890");
        submit();
        // The first saved card gets id 1 on the server and the order refers to it. The last
        // app_submmit_order request also carries a contact_id.
        assertEquals("1", order(1).getString("credit_card_id"));
        assertEquals("6225881234567890", Host.server.cardsOf("13800000001").getJSONObject(0).getString("card_no"));
        assertNotNull(Host.server.lastParam("app_submmit_order", "contact_id"));

        // Three backs from the success page reach the card choice, where the saved card row is
        // chosen by its number.
        Host.back();
        Host.back();
        Host.back();
        ListView cards = Host.view(R.id.lv_credit_card);
        Host.tapRow(cards, R.id.txt_card_no, "6225881234567890", R.id.lay_card);
        Host.click(R.id.lay_next);
        submit();
        assertEquals("1", order(2).getString("credit_card_id"));

        // a new card after the saved one was chosen for this order: the new card is used
        Host.back();
        Host.back();
        newCard("6225880000000001");
        submit();
        // The second card gets id 2 on the server, and the order refers to that card, not to the
        // one chosen before.
        assertEquals("2", order(3).getString("credit_card_id"));
    }
}
