/*
 * Walks the order form, the guarantee card form and the card list through the refusals the app
 * shows. Fields are filled one at a time, so each toast names the next missing one. setUp boots,
 * starts in Beijing, logs in and taps the 大床房 row of one hotel, which leaves the order form on
 * top. save clicks the card form's save button and checks the toast that follows.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.brivezo.hotel.activity.ActivitySubAccountSelectCreditCard;
import com.brivezo.hotel.activity.ActivitySubOrderSubmit;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingChecksTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        Host.logIn("13800000001", "123456");
        Host.openHotel("维也纳酒店(王府井店)");
        Host.tapRow((ListView) Host.view(R.id.lv), R.id.txt_room_name, "大床房", R.id.lay_root);
    }

    private static void save(String toast) {
        Host.click(R.id.btn_save);
        assertEquals(toast, Host.toast());
    }

    /**
     * The order form's and the card form's checks; a submit that can not reach the server says so; a
     * deleted card can not be chosen any more.
     */
    @Test
    public void formsRefuseMissingFieldsAndADeletedCard() throws Exception {
        // A ten-digit number is refused as a phone number; the eleven-digit login number then
        // passes that check.
        Host.type(R.id.edt_phone, "1380000000");
        Host.click(R.id.lay_next);
        assertEquals("请填写正确的手机号码", Host.toast());
        Host.type(R.id.edt_phone, "13800000001");
        Host.click(R.id.lay_next);
        assertEquals("请填写入住人的姓名", Host.toast());
        Host.type(R.id.edt_customer_name, "张三");
        Host.click(R.id.lay_arrive_time);
        Host.pick(2); // 次日0:00~6:00 needs a guarantee
        Host.click(R.id.lay_next);
        assertTrue(Host.top() instanceof ActivitySubAccountSelectCreditCard);
        Host.click(R.id.lay_next);
        assertEquals("请选择一张常用信用卡或者新增一张常用信用卡", Host.toast());

        Host.click(R.id.lay_new_card);
        save("请填写持卡人姓名");
        Host.type(R.id.edt_owner_name, "张三");
        save("请填写信用卡有效期");
        // DatePicker months count from zero, so 5 sets June 2030 as the card's expiry.
        Host.click(R.id.txt_valid_time);
        ((DatePickerDialog) Host.dialog()).updateDate(2030, 5, 1);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        save("请填写信用卡卡号");
        Host.type(R.id.edt_card_num, "6225881234567890");
        // A two-digit code is refused, because the code must have three digits.
        Host.type(R.id.edt_auth_code, "12");
        save("请填写三位验证码");
        Host.type(R.id.edt_auth_code, "123");
        save("请填写证件号码");
        Host.type(R.id.edt_certificate_num, "110101199001011234");
        Host.click(R.id.btn_save);
        assertTrue(Host.top() instanceof ActivitySubOrderSubmit);
        // The server is stopped so that the submit fails. It is restarted on the port stop
        // returned, so the second submit reaches the same address.
        int port = Host.server.stop();
        Host.click(R.id.lay_submit);
        assertEquals("下单失败, 网络连接错误, 请稍后重试", Host.toast());
        Host.server.start(port);
        Host.click(R.id.lay_submit);

        // Three backs return to the card choice. There the card row is chosen and then deleted
        // through its delete control. After that the server holds no cards for the user, and next
        // is refused as if no card were chosen.
        Host.back();
        Host.back();
        Host.back();
        ListView cards = Host.view(R.id.lv_credit_card);
        Host.tapRow(cards, R.id.txt_card_no, "6225881234567890", R.id.lay_card);
        Host.tapRow(cards, R.id.txt_card_no, "6225881234567890", R.id.txt_del);
        assertEquals(0, Host.server.cardsOf("13800000001").length());
        Host.click(R.id.lay_next);
        assertEquals("请选择一张常用信用卡或者新增一张常用信用卡", Host.toast());
    }
}
