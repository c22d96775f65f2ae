/*
 * Activity base whose initStatusColor paints the status bar with the option's color on API 21 and
 * later, and does nothing on older devices.
 */
package com.quavemex.miip.view;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.quavemex.util.StatusBarOption;

public class BaseActivity extends Activity {

	/**
	 * 设置状态栏颜色（5.0及以上）
	 */
	public void initStatusColor(StatusBarOption option) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Translucent status must be off and system-bar drawing on for the color to show.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(option.getStatusColor());
		}
	}
}
