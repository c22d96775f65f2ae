/*
 * Dialog entrance effect that spins the view three full turns back to upright while growing it
 * from a tenth of its size and fading it in.
 */
package com.quavemex.util.dialog.theme;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Rotation values fall by 360 at evenly spaced points, so each turn takes a third of
		// mDuration; alpha runs 1.5 times as long.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotation", 3 * 360, 2 * 360,
						360, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", .1f, .5f, 1).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", .1f, .5f, 1).setDuration(
						mDuration));
	}

}
