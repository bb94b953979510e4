/*
 * Serializable history line with a type label, a long time and a double amount.
 */
package cn.lannevo.baba.network.result.order;

import java.io.Serializable;

public class OrderHistoryBean implements Serializable {
	public String type;//支出/得分
	public long time;//时间
	public double price;//金额
}
