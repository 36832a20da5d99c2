/*
 * Runs a countdown on a TextView used as a resend-code button. Each tick disables the view, gives
 * it the pressed colour and shows the seconds left. Finishing restores the label and enables the
 * view again. isStart tells whether a tick has run since the last finish.
 */
package com.lordemex.channel.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lordemex.channel.R;

public class CountTimer extends CountDownTimer{
	
	private Activity mActivity;
	private TextView textview;
	private boolean isStart = false;
		
	public CountTimer(Activity mActivity, long millisInFuture,
			long countDownInterval, TextView textview) {
		super(millisInFuture, countDownInterval);
		
		this.mActivity = mActivity;
		this.textview = textview;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		this.isStart = true;
		textview.setEnabled(false);
		textview.setTextColor(mActivity.getResources().getColor(R.color.btn_color_main_pressed));
		// Shows one less than the whole seconds left. For example, 59999 ms gives 59 - 1 = 58.
		textview.setText((millisUntilFinished / 1000 -1) + "s后重新获取");
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		this.isStart = false;
		textview.setText("获取验证码");
		textview.setEnabled(true);
	}
	
	public boolean isStart() {
		return isStart;
	}
	
}
