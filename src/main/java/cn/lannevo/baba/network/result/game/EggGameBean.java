/*
 * Serializable bundle of an ad, one chosen ChipBean and a list of ChipBean entries.
 */
package cn.lannevo.baba.network.result.game;

import cn.lannevo.baba.network.result.ad.AdBean;
import cn.lannevo.baba.network.result.chip.ChipBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EggGameBean implements Serializable {
	public AdBean ad;//广告
	public ChipBean bingoChip;//中奖筹码
	/**
	 * Starts as an empty ArrayList, so it is non-null unless something assigns null to it.
	 */
	public List<ChipBean> chipList = new ArrayList<>();//筹码列表
}
