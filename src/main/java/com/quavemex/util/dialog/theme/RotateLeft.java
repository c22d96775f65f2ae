/*
 * Dialog entrance effect that turns the view from edge-on about its vertical axis, slides it in
 * 300 pixels from the left and fades it in.
 */
package com.quavemex.util.dialog.theme;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Negative translationX starts the view left of its place; alpha runs half again as long
		// as the motion.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "translationX", -300, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}

}
