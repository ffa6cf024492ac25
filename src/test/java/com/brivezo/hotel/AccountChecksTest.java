/*
 * Drives the account screens under Robolectric through the Host helper. setUp boots the app,
 * starts it in Beijing, taps the title bar three times and opens the login form. The test then
 * covers form validation, a password sent by SMS, and each way a password change is refused,
 * reading every result from the latest toast. Host.server supplies the texted password and can end
 * sessions to force the expired-login path.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.brivezo.hotel.activity.ActivityPivotHomeAccountLogin;
import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivitySubAccountLogin;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    private static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        View titles = ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title);
        // Three taps on the title bar reach the page that holds btn_account_login_register, which
        // is clicked next.
        for (int i = 0; i < 3; i++) {
            Host.tap(titles, 200);
        }
        Host.click(R.id.btn_account_login_register);
        Host.wait(200);
    }

    private static void changePassword(String old, String password, String confirm) {
        Host.type(R.id.edit_old_password, old);
        Host.type(R.id.edit_new_password, password);
        Host.type(R.id.edit_confirm_repassword, confirm);
        Host.click(R.id.btn_confirm);
    }

    /** Form checks, a new password by SMS, and the refusals of a password change. */
    @Test
    public void checksFindPasswordAndRefusedChanges() {
        // A ten-digit number paired with a valid six-character password isolates the phone check.
        Host.type(R.id.edit_phone, "1380000000");
        Host.type(R.id.edit_password, "123456");
        Host.click(R.id.btn_login);
        assertEquals("请填写正确的手机号码", Host.toast());
        Host.type(R.id.edit_phone, PHONE);
        // With the phone now valid, a five-character password triggers the six-character minimum.
        Host.type(R.id.edit_password, "12345");
        Host.click(R.id.btn_login);
        assertEquals("密码要求至少6位", Host.toast());

        Host.click(R.id.btn_find_password);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("密码将以短信形式发送到您的手机, 请注意查收", Host.toast());
        // Keeps only the digits of the SMS text, which form the new password here.
        String password = Host.server.smsTo(PHONE).replaceAll("\\D", "");
        Host.type(R.id.edit_password, password);
        Host.click(R.id.btn_login);
        assertEquals("登录成功", Host.toast());

        Host.click(R.id.btn_account_change_password);
        changePassword("wrong1", "abc123", "abc123");
        assertEquals("原密码不正确", Host.toast());
        changePassword(password, "abc123", "abc124");
        assertEquals("两次输入的新密码不一致", Host.toast());
        // Ending every session on the server makes the next, otherwise valid, change fail as
        // expired, which returns the user to the login screen.
        Host.server.endSessions();
        changePassword(password, "abc123", "abc123");
        assertEquals("登录已过期, 请您重新登录", Host.toast());
        Host.wait(200);
        assertTrue(Host.top() instanceof ActivitySubAccountLogin);

        // Switches to the registration form and submits without a check code.
        Host.tap(ActivityPivotHomeAccountLogin.Instance.findViewById(R.id.lay_title), 120);
        Host.type(R.id.edit_phone, "13912345678");
        Host.type(R.id.edit_password, "abc123");
        Host.type(R.id.edit_repassword, "abc123");
        Host.click(R.id.btn_confirm);
        assertEquals("请输入验证码", Host.toast());
    }
}
