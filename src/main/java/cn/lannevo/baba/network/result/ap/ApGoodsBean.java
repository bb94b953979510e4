/*
 * Serializable goods record with type tags, names, prices in several units, coupon details and
 * add/update audit fields. The three string constants at its end give the bagType values for
 * market goods, seller coupons and app coupons.
 */
package cn.lannevo.baba.network.result.ap;

import java.io.Serializable;

public class ApGoodsBean implements Serializable {
	public String id;//商品id
	public String goodsType;//物品类型
	public String commodityType;//商品类型
	public String subjectId;
	public String bagName;//商品名字
	public String bagImgUrl;
	public String bagType;//APGOODS_MARKET_GOODS 商城商品,APP优惠券,商家优惠券
	public int bagMarketPrice;//市场价格
	public int bagPrice;//兑换需要的金币数量
	public int bagGold;//金币价格
	public double bagMoney;//钞票价格
	/**
	 * Kept as a String, so any arithmetic on the day count needs parsing first.
	 */
	public String couponDays;//优惠券有效天数
	public String couponUsageDesc;//优惠券使用说明
	public String couponAddress;//优惠券实际地址
	public String addUserid;
	public String addDate;
	public String addName;
	public String updUserid;
	public String updDate;
	public String updName;
	public int uDelete;

	/**
	 * The bagType values are plain Strings, so they must be compared with equals rather than ==.
	 */
	public static final String GOOD = "APGOODS_MARKET_GOODS";// 商城商品
	public static final String SELLER = "APGOODS_SELLER_COUPON";// 商家优惠券
	public static final String APP = "APGOODS_APP_COUPON";// app优惠券
}
