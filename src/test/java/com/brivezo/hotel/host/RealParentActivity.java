package com.brivezo.hotel.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Activity shadow answers getParent() from a field of its own that only tests set,
 * so an activity embedded by LocalActivityManager gets null instead of its ActivityGroup. This
 * shadow keeps the rest of Robolectric's and answers the parent the activity really has.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
