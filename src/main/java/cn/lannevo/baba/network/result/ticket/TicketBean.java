/*
 * Plain holder for one coupon with only public String fields, so callers must parse any date or
 * number before using it.
 */
package cn.lannevo.baba.network.result.ticket;

import java.io.Serializable;

/**
 * A coupon the user holds. Serializable because DialGameBean holds it as bingoCoupon.
 * bucValidEndDate is the text of the epoch millis the coupon expires at.
 */
public class TicketBean implements Serializable {
	public String id;
	public String couponName;
	public String couponDesc;
	public String couponImgUrl;
	public String couponUsageDesc;
	/**
	 * This is text, not a long, so parse it before comparing expiry times or formatting them.
	 */
	public String bucValidEndDate;//有效期
	public String bucRedeemCode;//卡券编号
	public String shopShortName;//商家
	public String vmMachineTypeDesc;//适用机器
}
