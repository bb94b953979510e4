/*
 * Serializable bundle of a GameBean, a TicketBean and an AdBean, held under the bingo and ad
 * fields.
 */
package cn.lannevo.baba.network.result.game;

import cn.lannevo.baba.network.result.ad.AdBean;
import cn.lannevo.baba.network.result.ticket.TicketBean;

import java.io.Serializable;

public class DialGameBean implements Serializable {
	public GameBean bingoZp;
	public TicketBean bingoCoupon;
	public AdBean ad;
}
