/*
 * Runs one full account cycle under Robolectric through Host: register with the SMS code recorded
 * by the server object, log out, fail and then pass a login, change the password, and log in with
 * the new one. Assertions check toasts, the top activity, the account views and what
 * BriveZoApp.sLoginPreference keeps. After logout the account stays saved while the password is
 * blanked. setUp boots the app in Beijing and taps the title bar three times to reach the account
 * page.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.brivezo.hotel.activity.ActivityPivotHomeAccountLogin;
import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivitySubAccount;
import com.brivezo.hotel.activity.ActivitySubAccountLogin;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13912345678";

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        View titles = ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title);
        for (int i = 0; i < 3; i++) {
            Host.tap(titles, 200);
        }
    }

    /**
     * Expects the login form to come prefilled with PHONE, which holds only after an earlier
     * registration or login has saved it.
     */
    private static void logIn(String password) {
        Host.click(R.id.btn_account_login_register);
        Host.wait(200);
        assertTrue(Host.top() instanceof ActivitySubAccountLogin);
        assertEquals(PHONE, Host.text(R.id.edit_phone));
        Host.type(R.id.edit_password, password);
        Host.click(R.id.btn_login);
    }

    private static void logOut() {
        Host.click(R.id.btn_account_logout);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // isLogin does not use its argument, so null is passed.
        assertFalse(BriveZoApp.isLogin(null));
    }

    /** Register with the code the server texted, log out, log in, change the password, log in with it. */
    @Test
    public void registerLogOutLogInChangePassword() {
        // Before any login, account actions such as collected hotels are refused with a prompt.
        Host.click(R.id.btn_account_collect_hotel);
        assertEquals("请先登录", Host.toast());

        Host.click(R.id.btn_account_login_register);
        Host.wait(200);
        Host.tap(ActivityPivotHomeAccountLogin.Instance.findViewById(R.id.lay_title), 120);
        Host.type(R.id.edit_phone, PHONE);
        Host.click(R.id.btn_get_check_num);
        assertEquals("验证码将以短信方式放送到您的手机", Host.toast());
        // The code is the digits of the text the server sent to PHONE.
        String code = Host.server.smsTo(PHONE).replaceAll("\\D", "");
        Host.type(R.id.edit_password, "abc123");
        Host.type(R.id.edit_repassword, "abc123");
        Host.type(R.id.edit_check_num, code);
        Host.click(R.id.btn_confirm);
        assertTrue(BriveZoApp.isLogin(null));
        assertTrue(Host.top() instanceof ActivitySubAccount);
        assertEquals(View.VISIBLE, Host.view(R.id.lay_account_logout).getVisibility());
        assertEquals(PHONE, Host.text(R.id.txt_account_islogin));

        logOut();
        // Logging out blanks the stored password but keeps the account, which is why logIn finds
        // the phone prefilled.
        assertEquals("", BriveZoApp.sLoginPreference.getString("password", null));
        assertEquals(PHONE, BriveZoApp.sLoginPreference.getString("account", null));

        // A password one character off is rejected, and the user stays on the login form to try
        // again.
        logIn("abc1234");
        assertEquals("用户名密码错误", Host.toast());
        Host.type(R.id.edit_password, "abc123");
        Host.click(R.id.btn_login);
        assertEquals("登录成功", Host.toast());
        assertTrue(Host.top() instanceof ActivitySubAccount);

        Host.click(R.id.btn_account_change_password);
        Host.type(R.id.edit_old_password, "abc123");
        Host.type(R.id.edit_new_password, "xyz789");
        Host.type(R.id.edit_confirm_repassword, "xyz789");
        Host.click(R.id.btn_confirm);
        assertEquals("密码修改成功", Host.toast());
        // A successful change also stores the new password, so the saved login stays valid.
        assertEquals("xyz789", BriveZoApp.sLoginPreference.getString("password", null));
        assertTrue(Host.top() instanceof ActivitySubAccount);

        logOut();
        logIn("xyz789");
        assertEquals("登录成功", Host.toast());
        assertTrue(BriveZoApp.isLogin(null));
    }
}
