/*
 * All fields are public Strings with no checks, so a reader must test VIP_END for 长期有效 before
 * treating it as a date.
 */
package cn.lannevo.baba.network.result.user;

/**
 * One benefit row. All fields are text; VIP_END is "长期有效" or a date, VIP_TYPE one of
 * LV1|LV2|LV3|GOLD|SILVER|NORMAL.
 */
public class ProFitBean {
	public String VIP_LV;
	public String VIP_COUPON;
	public String VIP_RETURN;
	public String VIP_LEFT;
	public String VIP_END;
	public String VIP_TYPE;
}
