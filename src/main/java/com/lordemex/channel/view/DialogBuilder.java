/*
 * Builds a single-choice sheet that slides up from the bottom. start makes a new builder, keeps it
 * in a static field and returns it. Callers then add options, set a title and listener if needed,
 * and call done to build the rows and get the Dialog. Tapping a row runs that row's own click
 * handler, then the shared listener with the group, title and index, and then cancels the dialog.
 * The cancel button only cancels.
 */
package com.lordemex.channel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;

import java.util.ArrayList;
import java.util.List;

public class DialogBuilder {

	public static int TYPE_SINGLE_SELECT = 0;

	private static DialogBuilder builder;
	private Dialog dialog;
	private LayoutInflater inflater;
	private View contentView;

	private OnItemOptionListener listener;

	public void setListener(OnItemOptionListener listener) {
		this.listener = listener;
	}
	
	public interface OnItemOptionListener {
		public void itemOption(int group, String itemTitle, int index);
	}

	private int type;
	/**
	 * optionGroupSet tells "no group set yet" apart from group 0.
	 */
	private int optionGroup;
	private boolean optionGroupSet;
	private String strTitle;

	private ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();

	public void setTitle(String title) {
		this.strTitle = title;
	}

	/**
	 * Each call builds a new Dialog for the given context and replaces the builder held in the
	 * static field.
	 */
	public static DialogBuilder start(final Context context, int type) {
		builder = new DialogBuilder(context);
		return builder;
	}

	public Dialog done() {
		// Builds a new content view on each call, with one row per item currently in the list. An
		// empty title leaves the title view as the layout defines it.
		contentView = inflater.inflate(R.layout.dialog_single_select, null);
		if (!TextUtils.isEmpty(strTitle)) {
			TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_single_select_title_textView);
			tvTitle.setText(strTitle);
			tvTitle.setVisibility(View.VISIBLE);
		}
		Button cancelButton = (Button) contentView.findViewById(R.id.dialog_single_select_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		LinearLayout optionsContainer = (LinearLayout) contentView.findViewById(R.id.dialog_single_select_options_container);
		for (int i = 0; i < optionItemList.size(); i++) {
			final OptionItem item = optionItemList.get(i);
			// Position is set here from the list index, so any value given earlier is overwritten.
			// This index is what the listener receives.
			item.position = i;
			View optionView = inflater.inflate(R.layout.item_dialog_single_select, null);
			TextView titleTextView = (TextView) optionView.findViewById(R.id.item_dialog_single_select_title_textView);
			ImageView tipImageView = (ImageView) optionView.findViewById(R.id.item_dialog_single_select_tip_imageView);
			// String.valueOf turns a null title into the text "null".
			titleTextView.setText(String.valueOf(item.title));
			// A color of 0 means keep the layout's default text color.
			if(item.titleTextColor != 0){
				titleTextView.setTextColor(item.titleTextColor);
			}
			// Any positive tipNum shows the tip icon. The number itself is not displayed.
			tipImageView.setVisibility(item.tipNum > 0 ? View.VISIBLE : View.GONE);
			optionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(item.l != null){
						item.l.onClick(v);
					}
					if(listener != null){
						listener.itemOption(optionGroup, item.title, item.position);
					}
					dialog.cancel();
				}
			});
			optionsContainer.addView(optionView);
			// The row was inflated with no parent, so it only has LinearLayout params after
			// addView. The 3 is raw pixels of top margin.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionView.getLayoutParams();
			layoutParams.setMargins(0, 3, 0, 0);
			optionView.setLayoutParams(layoutParams);
		}
		dialog.setContentView(contentView);
		return dialog;
	}

	public DialogBuilder addOption(OptionItem option) {
		optionItemList.add(option);
		return this;
	}

	public DialogBuilder addOptionList(List<OptionItem> optionList) {
		optionItemList.addAll(optionList);
		return this;
	}
	
	public DialogBuilder addOptionArray(int optionGroup, String[] options) {
		// Repeating the current group does nothing. For example, addOptionArray(2, a) followed by
		// addOptionArray(2, b) keeps a's items. A new group clears the whole list, including items
		// added through addOption, before adding the strings.
		if(!optionGroupSet || this.optionGroup != optionGroup){
			this.optionGroup = optionGroup;
			optionGroupSet = true;
		}else{
			return this;
		}
		if(optionItemList.size() > 0){
			optionItemList.clear();
		}
		for(String optionStr : options){
			optionItemList.add(new OptionItem(optionStr));
		}
		return this;
	}

	/**
	 * Private, so instances come only from start.
	 */
	private DialogBuilder(Context context) {
		inflater = LayoutInflater.from(context);
		dialog = new Dialog(context, R.style.DialogFullScreenAnim);
		dialog.setCanceledOnTouchOutside(true);
		// 设置窗口大小和位置
		Window dialogWindow = dialog.getWindow();
		// Removing the decor padding lets MATCH_PARENT width reach both screen edges.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	public static class OptionItem {
		public String title;
		public int position;
		public int tipNum = 0;
		public View.OnClickListener l;
		/**
		 * 0, the default when the two shorter constructors are used, keeps the layout's text
		 * color.
		 */
		public int titleTextColor;

		public OptionItem(String title, int titleTextColor, int tipNum, View.OnClickListener l) {
			this.title = title;
			this.tipNum = tipNum;
			this.l = l;
			this.titleTextColor = titleTextColor;
		}

		public OptionItem(String title, int tipNum, View.OnClickListener l) {
			this.title = title;
			this.tipNum = tipNum;
			this.l = l;
		}
		
		public OptionItem(String title) {
			this.title = title;
		}
		
		@Override
		public String toString() {
			return "title:" + title + ", tipNum:" + tipNum + ", l:" + l;
		}
		
	}
}
