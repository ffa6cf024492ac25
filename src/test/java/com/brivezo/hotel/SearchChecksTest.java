/*
 * Walks the search form through each input it refuses: no city chosen, an empty or out-of-range
 * stay length, and a start date in the past or more than 180 days ahead. It then checks that the
 * server never received a hotel search. The app starts as a later start with no saved city, and
 * the server is briefly stopped so the version check gets no reply.
 */
package com.brivezo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivitySubSearch;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.host.Host;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchChecksTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /**
     * Opens the start-date picker, sets it daysFromToday days from today's device date, confirms
     * and searches. For example, -1 gives yesterday and 181 gives a day past the 180-day limit.
     */
    private static void searchOn(int daysFromToday) {
        Host.click(R.id.txt_start_time);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        ((DatePickerDialog) Host.dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Host.click(R.id.btn_search);
    }

    /** Each check the search form makes before it asks the server. */
    @Test
    public void entryMistakesAreRefused() throws Exception {
        // a later start where no city was ever chosen
        RuntimeEnvironment.getApplication().getSharedPreferences(BriveZoApp.IsFirst, 0).edit()
                .putBoolean("isfirst", false).commit();
        // isfirst is false but no area was saved, so the app starts without a city and does not
        // show the city list.
        Host.launch();
        // the server out of reach: no version reply, and 查找 opens without a prompt
        int port = Host.server.stop();
        Host.tap(ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title), 200);
        // With no version reply, opening 查找 raises no dialog.
        assertNull(Host.dialog());
        Host.server.start(port);
        Host.click(R.id.btn_search);
        assertEquals("请您先选择城市", Host.toast());

        // Picking 北京 from the city list returns to the search form.
        Host.changeCity("北京");
        assertTrue(Host.top() instanceof ActivitySubSearch);

        Host.type(R.id.edt_stay_day, "");
        Host.click(R.id.btn_search);
        assertEquals("请输入入住天数", Host.toast());
        // 21 is one more than the largest accepted stay of 20 days.
        Host.type(R.id.edt_stay_day, "21");
        Host.click(R.id.btn_search);
        assertEquals("入住天数只能是1~20天", Host.toast());

        Host.type(R.id.edt_stay_day, "2");
        searchOn(-1);
        assertEquals("入住时间不能早于今天", Host.toast());
        searchOn(181);
        assertEquals("预定时间离现在不能超过180天", Host.toast());
        assertTrue(Host.top() instanceof ActivitySubSearch);
        // Every refusal happened in the app: none of these searches reached the server.
        assertFalse(Host.server.actions().contains("app_query_all_hotel"));
    }
}
