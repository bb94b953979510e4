/*
 * Serializable pair of a title string and a URL.
 */
package cn.lannevo.baba.network.result.ap;

import java.io.Serializable;

public class ApShopAdResult implements Serializable {
	public String title;
	public String url;
}
