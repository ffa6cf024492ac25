package com.brivezo.hotel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.brivezo.hotel.activity.ActivityLoading;
import com.brivezo.hotel.app.BriveZoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BriveZoApp);
        ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        assertNotNull(((ImageView) loading.findViewById(R.id.img_front)).getDrawable());
        assertNotNull(((ImageView) loading.findViewById(R.id.img_gray_back)).getDrawable());
    }
}
