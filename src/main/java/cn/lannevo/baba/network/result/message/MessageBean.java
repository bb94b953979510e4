/*
 * Serializable user message with a type, title, content, image, read flag and audit fields. When
 * bsmType is AD, adBean carries the advertisement.
 */
package cn.lannevo.baba.network.result.message;

import cn.lannevo.baba.network.result.ad.AdBean;

import java.io.Serializable;

public class MessageBean implements Serializable {
	/**
	 * These are the values for bsmType. As Strings they must be compared with equals, not ==.
	 */
	public static final String AD = "AD";//广告
	public static final String NORMAL = "NORMAL";//普通消息
	public static final String INVITE = "INVITE";//邀请
	public static final String COUPON = "COUPON";//优惠券信息
	public static final String CHIP = "CHIP";//筹码
	public static final String POINT = "POINT";//积分
	public static final String EXCHANGE_GOODS = "EXCHANGE_GOODS";//兑换商品
	public static final String CONSUME_ORDER = "CONSUME_ORDER";//消费订单
	public static final String RECHANGE_ORDER = "RECHANGE_ORDER";//充值or兑换订单
	public String id;
	public String userId;
	public String bsmType;
	public String bsmTitle;
	public String bsmContent;
	public String bsmImgUrl;
	/**
	 * An int rather than a boolean.
	 */
	public int bsmIsRead;
	public long addDate;
	public String addUserid;
	public String addName;
	public String updUserid;
	public String updDate;
	public String updName;
	public int uDelete;

	public AdBean adBean;//当类型为AD的时候有效
}
