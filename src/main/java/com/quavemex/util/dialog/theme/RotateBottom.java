/*
 * Dialog entrance effect that swings the view up from edge-on about its horizontal axis, slides it
 * up 300 pixels into place and fades it in.
 */
package com.quavemex.util.dialog.theme;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// The fade lasts 1.5 times mDuration, so the motion ends before the view is fully opaque.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationX", 90, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "translationY", 300, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}

}
