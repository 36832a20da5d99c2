/*
 * Quantity stepper built from the view_count layout: a minus image, an editable number field and a
 * plus image. The value is kept between 1 and MAX_NUM. MAX_NUM starts at 1, so plus does nothing
 * until setMaxValue raises it. Plus and minus step the shown number by one, write it back through
 * setCurrentNum and report the new text to OnNumListener. Typed text is only clamped once the soft
 * keyboard is reported closed, and then the listener is told too. mCurrentNum caches the last read
 * text and is shared by all the handlers.
 */
package com.lordemex.channel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.utils.SoftKeyboardStateHelper;
import com.lordemex.channel.utils.UIUtils;

public class CountView extends LinearLayout {

	private EditText mNumEt;
	private ImageView mMinusTv, mAddTv;
	/**
	 * Only setMaxValue changes this, and only to values above 1.
	 */
	private int MAX_NUM = 1;
	private static final int MIN_NUM = 1;
	private String mCurrentNum;

	private Context mContext;

	public CountView(Context context) {
		super(context);
		init(context);
	}

	public CountView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_count, this);

		mMinusTv = (ImageView) findViewById(R.id.tv_minus);
		mAddTv = (ImageView) findViewById(R.id.tv_add);
		mNumEt = (EditText) findViewById(R.id.tv_num);

		setSelection();
		mCurrentNum = mNumEt.getText().toString().trim();
		
		mNumEt.setOnEditorActionListener(actionListener );
		SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.tv_num));
		softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx) {
				
			}

			@Override
			public void onSoftKeyboardClosed() {
				// Empty text becomes "1". Otherwise the text is clamped: with MAX_NUM 5, "8"
				// becomes "5" and "0" becomes "1". The listener gets the clamped text.
				mCurrentNum = mNumEt.getText().toString().trim();
				if (!BaseActivity.isNotNull(mCurrentNum)) {
					mNumEt.setText(String.valueOf(1));
				} else {
					if (Integer.valueOf(mCurrentNum) < 1) {
						mNumEt.setText(String.valueOf(1));
					}
					if (Integer.valueOf(mCurrentNum) > MAX_NUM) {
						mNumEt.setText(String.valueOf(MAX_NUM));
					}
				}
				mNumEt.clearFocus();
				if (onNumListener != null) {
					onNumListener.onChange(mNumEt.getText().toString().trim());
				}
			}
		});

		mAddTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getStringNum first reloads mCurrentNum from the field, so the step starts from
				// what is shown. Example: field "3", MAX_NUM 5; 3 < 5, so the field becomes "4"
				// and the listener gets "4".
				if (parseIntNum(getStringNum(mNumEt)) < MAX_NUM) {
					mCurrentNum = "" + (parseIntNum(mCurrentNum) + 1);
					setCurrentNum(Integer.valueOf(mCurrentNum));
					if (onNumListener != null) {
						onNumListener.onChange(mNumEt.getText().toString().trim());
					}
				}
			}
		});

		mMinusTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same steps as plus, in reverse, stopping at MIN_NUM 1.
				if (parseIntNum(getStringNum(mNumEt)) > MIN_NUM) {
					mCurrentNum = "" + (parseIntNum(mCurrentNum) - 1);
					setCurrentNum(Integer.valueOf(mCurrentNum));
					if (onNumListener != null) {
						onNumListener.onChange(mNumEt.getText().toString().trim());
					}
				}
			}
		});

	}

	private int parseIntNum(String num) {
		return Integer.parseInt(num);
	}

	/**
	 * Caches and returns the trimmed field text. When the field is empty it returns the previously
	 * cached value instead.
	 */
	private String getStringNum(TextView textView) {
		if (!TextUtils.isEmpty(textView.getText())) {
			mCurrentNum = textView.getText().toString().trim();
		}
		return mCurrentNum;
	}

	private void setSelection() {
		// Puts the cursor after the last character.
		mNumEt.setSelection(mNumEt.getText().toString().trim().length());
	}

	public int getCurrentNum() {
		// Reads the field directly, not the mCurrentNum cache.
		return Integer.valueOf(mNumEt.getText().toString().trim());
	}

	public void setCurrentNum(int num) {
		// Applies no clamping and does not notify the listener.
		mCurrentNum = String.valueOf(num);
		mNumEt.setText(mCurrentNum);
		setSelection();
	}

	public void setMaxValue(int max) {
		// Values of 1 or less are ignored, so MAX_NUM never drops below 1.
		if (max > 1) {
			this.MAX_NUM = max;
		}
	}

	public interface OnNumListener {
		public void onChange(String num);
	}

	private OnNumListener onNumListener;

	public void setOnNumListener(OnNumListener onNumListener) {
		this.onNumListener = onNumListener;
	}
	
	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns false, so the editor's default handling of the action still runs. Clamping
			// waits for the keyboard-closed callback in init.
			if(actionId == EditorInfo.IME_ACTION_DONE || actionId== EditorInfo.IME_ACTION_NONE){
				UIUtils.hideKeypad(mContext);
			}
			return false;
		}
	};
}
