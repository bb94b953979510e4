/*
 * Serializable set of three per-user counts: chips, chip goods and coupons.
 */
package cn.lannevo.baba.network.result.ap;

import java.io.Serializable;

public class UserRewardCountBean implements Serializable {
	public int userChipCount;
	public int userChipGoodsCount;
	public int userCouponCount;
}
