/*
 * Serializable per-user bag record with price, gold and audit fields. bagMoney and the update
 * fields are typed Object, so their runtime type must be checked before use.
 */
package cn.lannevo.baba.network.result.gold;

import java.io.Serializable;

public class GoldBean implements Serializable {
	public String id;//集合id

	public String userId;
	public String bagType;
	public String bagId;//数据Id
	public String bagName;
	public String bagImgUrl;
	public int bagPrice;
	public int bagGold;
	public Object bagMoney;
	public String addUserid;
	public long addTime;
	public String addName;
	public Object updTime;
	public Object updUserid;
	public Object updName;
	public int uDelete;

}
