/*
 * Public int counts, one per benefit kind, each zero until set.
 */
package cn.lannevo.baba.network.result.user;

/**
 * How many benefits of each kind the user holds.
 */
public class ProfitCountBean {
	public int GOLD;
	public int SILVER;
	public int LV1;
	public int LV2;
	public int LV3;
}
