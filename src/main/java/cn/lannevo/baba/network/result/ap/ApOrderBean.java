/*
 * Order record for a user and a goods id, with gold and money amounts for the order and the
 * account, a pay state and audit fields.
 */
package cn.lannevo.baba.network.result.ap;

public class ApOrderBean {
	public String id;
	public String userId;
	public String apGoodsId;
	/**
	 * Several times, the pay method and the update fields are typed Object, so their runtime type
	 * must be checked before use.
	 */
	public Object bgoPayDatetime;
	public Object bgoCancelDatetime;
	public String bgoPayState;
	public Object bgoPayMethod;
	public int bgoOrderGold;
	public double bgoOrderPrice;
	public int bgoAccountGold;
	public double bgoAccountBlance;
	public String bgoGoodImgUrl;
	public Object bgoRefundDatetime;
	public long addDate;
	public String addUserid;
	public String addName;
	public Object updUserid;
	public Object updDate;
	public Object updName;
	public int uDelete;
}
