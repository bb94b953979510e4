/*
 * Serializable ad record with an id plus link, image and cover URLs.
 */
package cn.lannevo.baba.network.result.ad;

import java.io.Serializable;

public class AdBean implements Serializable {
	public String adId;
	public String adLinkUrl;
	public String imgUrl;
	public String coverUrl;
}
