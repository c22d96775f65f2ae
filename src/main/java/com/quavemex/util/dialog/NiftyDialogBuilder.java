/*
 * Shows a message dialog with up to two buttons and a fall-in animation. The constructor inflates
 * the layout and finds its views at once, so the static factory and the button methods can fill
 * them before the dialog is created. onCreate later installs that same view as the content, and
 * every show replays the animation on it. The button methods return the dialog, so calls can be
 * chained.
 */
package com.quavemex.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavemex.miipbase1.R;
import com.quavemex.util.dialog.theme.Fall;

/**
 * 提示对话框：一段文字和最多两个按钮，显示时带动画
 */
public class NiftyDialogBuilder extends Dialog {

	private View mDialogView;
	private TextView mMessage;
	private Button mButton1;
	private Button mButton2;

	public NiftyDialogBuilder(Context context) {
		super(context);
		mDialogView = View.inflate(context, R.layout.nifty_dialog_layout, null);
		mMessage = (TextView) mDialogView.findViewById(R.id.nifty_message);
		mButton1 = (Button) mDialogView.findViewById(R.id.nifty_button1);
		mButton2 = (Button) mDialogView.findViewById(R.id.nifty_button2);
		// A new Fall, with its own animator set, is made on every show, so each showing animates
		// afresh.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				new Fall().start(mDialogView);
			}
		});
	}

	/**
	 * @param isCanceledOnTouchOutside 点击对话框外是否关闭
	 * @param message 提示文字
	 */
	public static NiftyDialogBuilder getStringNiftyDialogBuilder(Context context, boolean isCanceledOnTouchOutside, String message) {
		NiftyDialogBuilder builder = new NiftyDialogBuilder(context);
		builder.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		builder.mMessage.setText(message);
		return builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, as the framework requires for window features. The
		// transparent background leaves only the layout's own shape visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(mDialogView);
	}

	/**
	 * 左边的按钮，设置文字后才显示
	 */
	public NiftyDialogBuilder withButton1TextAndValue(CharSequence text, View.OnClickListener click) {
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		mButton1.setOnClickListener(click);
		return this;
	}

	/**
	 * 右边的按钮，设置文字后才显示
	 */
	public NiftyDialogBuilder withButton2TextAndValue(CharSequence text, View.OnClickListener click) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		mButton2.setOnClickListener(click);
		return this;
	}
}
