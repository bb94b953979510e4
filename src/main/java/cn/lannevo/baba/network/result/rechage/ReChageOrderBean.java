/*
 * Serializable recharge or exchange order with a type, pay method, state, name, image, an integer
 * price and times kept as Strings.
 */
package cn.lannevo.baba.network.result.rechage;

import java.io.Serializable;

public class ReChageOrderBean implements Serializable {
	public String id;
	public String userId; //登陆的用户id
	public String addUserid;
	public String addName;
	public String addDate;
	public String broCancelDatetime;
	public String broGoodImgUrl;//商品图片
	public String broOrderType;//充值或者兑换
	public String broPayMethod;//支付方式
	public String broPayDatetime;//支付时间
	public String broOrderName;//订单名称
	public String broRefundDatetime;//退款时间
	/**
	 * An int, unlike the double prices in OrderBean, so it cannot hold fractional amounts.
	 */
	public int broOrderPrice;//购买价格或者兑换得到的价格
	public String broPayState;//支付状态
	public String updUserid;
	public String updDate;
	public String updName;
	public int uDelete;
}
