/*
 * Sends feedback from the 更多 page, then opens 关于 from the main menu. An empty suggestion is
 * refused. A filled one is sent as a type 2 message with user_id 1 for the logged-in user, and the
 * page stays on 更多. The menu is clicked through Robolectric on ActivityMain.Instance, so the main
 * activity must already exist.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivitySubAbout;
import com.brivezo.hotel.activity.ActivitySubAccountMore;
import com.brivezo.hotel.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.startInBeijing();
        Host.logIn("13800000001", "123456");
    }

    /** Feedback from 更多 reaches the server with its sender; 关于 from the menu names the version. */
    @Test
    public void feedbackThenAbout() throws Exception {
        Host.click(R.id.btn_account_more);
        Host.click(R.id.txt_more_feedback);
        Host.click(R.id.btn_confirm);
        assertEquals("你好像什么都没说哦", Host.toast());
        Host.type(R.id.edt_suggestion, "希望增加地图模式");
        Host.click(R.id.btn_confirm);
        assertEquals("我们已经收到您的建议, 感谢你对拂拂族的支持", Host.toast());
        assertTrue(Host.top() instanceof ActivitySubAccountMore);
        JSONObject message = Host.server.messages.get(0);
        // Type 2 marks feedback, while crash reports go out as type 1.
        assertEquals("2", message.getString("message_type"));
        assertEquals("希望增加地图模式", message.getString("message"));
        assertEquals("1", message.getString("user_id"));

        // The about item is chosen by its menu id, which ActivityMain exposes as MENU_ITEM_ABOUT.
        shadowOf(ActivityMain.Instance).clickMenuItem(ActivityMain.MENU_ITEM_ABOUT);
        assertTrue(Host.top() instanceof ActivitySubAbout);
        assertEquals("版本: 1.0", Host.text(R.id.txt_version));
    }
}
