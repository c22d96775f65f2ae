/*
 * Plain holder for the status bar and title bar style: a status color, a title text color, the
 * resource id of the left back image, and whether back is shown. No setter checks its value. Until
 * they are set, the ints are 0 and showBack is false.
 */
package com.quavemex.util;

/**
 * 状态栏和标题栏的样式设置
 */
public class StatusBarOption {
	/**
	 * 状态栏颜色
	 */
	private int statusColor;
	/**
	 * 标题文字颜色
	 */
	private int titleTextColor;
	/**
	 * 左侧返回图片的资源id
	 */
	private int leftImage;
	/**
	 * 是否显示返回
	 */
	private boolean showBack;

	public int getStatusColor() {
		return statusColor;
	}

	public void setStatusColor(int statusColor) {
		this.statusColor = statusColor;
	}

	public int getTitleTextColor() {
		return titleTextColor;
	}

	public void setTitleTextColor(int titleTextColor) {
		this.titleTextColor = titleTextColor;
	}

	public int getLeftImage() {
		return leftImage;
	}

	public void setLeftImage(int leftImage) {
		this.leftImage = leftImage;
	}

	public boolean isShowBack() {
		return showBack;
	}

	public void setShowBack(boolean showBack) {
		this.showBack = showBack;
	}
}
