/*
 * Serializable recharge option with a name, description, integer price, tag and long timestamps.
 */
package cn.lannevo.baba.network.result.rechage;

import java.io.Serializable;

public class ReChargeConfigBean implements Serializable {
	public String id;
	public String brcName;//商品名字
	public String brcDesc;
	public int brcPrice;//价格
	public String brcUserShopType;//商品标签
	public String addUserid;
	public long addDate;
	public String addName;
	public String updUserid;
	public long updDate;
	public String updName;
	public int uDelete;
	public long uTime;

	/**
	 * It is not transient, so it is serialized along with the other fields.
	 */
	public boolean checked;// 充值界面是否选中
}
