package com.brivezo.hotel.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps the displayed child in a field of its own, so the real
 * ViewSwitcher.getNextView() always answers the second child. This shadow takes its place and
 * replaces nothing, so ViewAnimator runs as on a device.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
