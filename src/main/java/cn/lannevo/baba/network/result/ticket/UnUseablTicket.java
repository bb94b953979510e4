/*
 * Holder for one row of the coupon choice list; checked starts false.
 */
package cn.lannevo.baba.network.result.ticket;

/**
 * A coupon offered for an order; msg tells its validity or why it cannot be used.
 */
public class UnUseablTicket {
	public String id;
	public String couponName;
	public String msg;

	public boolean checked;// 选择界面是否选中
}
