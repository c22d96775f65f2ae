/*
 * Dialog entrance effect that shrinks the view from twice its size, untilts it from 25 degrees,
 * slides it 80 pixels leftward into place and fades it in.
 */
package com.quavemex.util.dialog.theme;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Scale, rotation and slide all end after mDuration; alpha runs 1.5 times as long.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "rotation", 25, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "translationX", 80, 0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}

}
