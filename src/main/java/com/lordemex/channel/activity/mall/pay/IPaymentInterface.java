package com.lordemex.channel.activity.mall.pay;

/**
 * 手机支付接口
 *
 */
public interface IPaymentInterface {

	/**
	 * 回传支付成功
	 */
	public void onPaySuccess();

	/**
	 * 回传支付失败
	 */
	public void onPayFail(String message);

}
