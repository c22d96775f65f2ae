/*
 * Base for dialog entrance animations. start lets the subclass fill the shared animator set from
 * the given view, then plays it. mDuration is left for subclasses to apply.
 */
package com.quavemex.util.dialog.theme;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框出现时的动画效果，子类在setupAnimation中把动画放进getAnimatorSet()
 */
public abstract class BaseEffects {

	protected long mDuration = 700;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}
}
