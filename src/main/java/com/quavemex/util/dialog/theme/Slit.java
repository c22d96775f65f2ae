/*
 * Dialog entrance effect that turns the view from edge-on about its vertical axis while growing it
 * from nothing and fading it in.
 */
package com.quavemex.util.dialog.theme;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Slit extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Five evenly spaced values mean rotationY holds 88 degrees from a quarter to half of
		// mDuration, then reaches 45 at three quarters; scale holds 0.9 from half to three
		// quarters.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 88, 88, 45, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 0.4f, 0.8f, 1)
						.setDuration(mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", 0, 0.5f, 0.9f, 0.9f, 1)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 0, 0.5f, 0.9f, 0.9f, 1)
						.setDuration(mDuration));
	}

}
