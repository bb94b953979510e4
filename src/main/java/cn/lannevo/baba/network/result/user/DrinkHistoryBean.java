/*
 * Public fields only; price is a double, so sums of prices can carry binary rounding.
 */
package cn.lannevo.baba.network.result.user;

/**
 * One purchase from a machine; vmType is the machine type (ROUTIN, MARQUEE or BARGIN).
 */
public class DrinkHistoryBean {
	public String goodsName;
	public double price;
	public String address;
	public long addDate;
	public String vmType;
}
