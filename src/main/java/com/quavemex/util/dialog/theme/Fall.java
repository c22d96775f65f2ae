/*
 * Dialog entrance effect that shrinks the view from twice its size through 1.5x to normal while
 * fading it in.
 */
package com.quavemex.util.dialog.theme;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// All three start together; alpha runs 1.5 times mDuration, so the view reaches full size
		// before full opacity.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}

}
