/*
 * Builds horizontal slides measured in fractions of the parent's width, so a picture enters or
 * leaves by exactly one screen. For example, inFromRightAnimation starts one width to the right
 * and ends in place, while outToLeftAnimation ends one width to the left. Each slide lasts 300 ms
 * and starts slow, then speeds up.
 */
package com.lanleria.gallery.base.gui;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides of one screen width for the pictures of the single view.
 */
public class FlippingAnimation {
	private static final int DURATION = 300;

	public static Animation inFromRightAnimation() {
		return slide(1, 0);
	}

	public static Animation outToLeftAnimation() {
		return slide(0, -1);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1, 0);
	}

	public static Animation outToRightAnimation() {
		return slide(0, 1);
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
