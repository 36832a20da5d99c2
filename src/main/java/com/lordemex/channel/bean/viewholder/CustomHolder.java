/*
 * Wraps one inflated row view and hands out its avatar, name, duty, monthly income and premium
 * views. Each getter looks its child up by id on the first call and caches it in a field, so later
 * calls skip the view-tree search.
 */
package com.lordemex.channel.bean.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;

public class CustomHolder {

	private View baseView;


	/**
	 * The given view is the root that every getter searches, and it is kept for the holder's
	 * lifetime.
	 */
	public CustomHolder(View view) {
		this.baseView=view;
	}

	/*← ← ← ← ← 头像 ← ← ← ← ←*/
	private ImageView cusImView;

	public ImageView getInsImgView()  {
		if (cusImView==null){
           cusImView=(ImageView)baseView.findViewById(R.id.custom_list_portraic_iv);
		}
		return cusImView;
	}

	/*← ← ← ← ← 用户姓名 ← ← ← ← ←*/
	private TextView cusNameTv;

	public TextView getNameTv() {
		if (cusNameTv==null){
			cusNameTv=(TextView)baseView.findViewById(R.id.custom_list_name_tv);
		}
		return cusNameTv;
	}

	/*← ← ← ← ← 用户职位 ← ← ← ← ←*/
	private TextView cusDutyTv;

	public TextView getDutyTv() {
		if (cusDutyTv==null){
			cusDutyTv=(TextView)baseView.findViewById(R.id.custom_list_duty_tv);
		}
		return cusDutyTv;
	}

	/*← ← ← ← ← 月收入 ← ← ← ← ←*/
	private TextView cusmoneyTv;

	/**
	 * If the layout has no view with this id the getter returns null, and it searches again on the
	 * next call.
	 */
	public TextView getMoneyTv() {
		if (cusmoneyTv==null){
			cusmoneyTv=(TextView)baseView.findViewById(R.id.member_money_tv);
		}
		return cusmoneyTv;
	}

	/*← ← ← ← ← 保费收入 ← ← ← ← ←*/
	private TextView cusPremiumTv;

	public TextView getPremiumTv() {
		if (cusPremiumTv==null){
			cusPremiumTv=(TextView)baseView.findViewById(R.id.member_premiu_tv);
		}
		return cusPremiumTv;
	}

}
